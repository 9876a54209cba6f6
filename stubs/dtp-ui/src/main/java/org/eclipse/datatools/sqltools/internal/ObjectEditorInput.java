// Shared base of the stand-ins' editor inputs: an input standing for one object, equal to another input of its class for the same object.
package org.eclipse.datatools.sqltools.internal;

import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public abstract class ObjectEditorInput implements IEditorInput {
	private final Object object;

	protected ObjectEditorInput(Object object) {
		this.object = object;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && Objects.equals(object, ((ObjectEditorInput) o).object);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(object);
	}
}
