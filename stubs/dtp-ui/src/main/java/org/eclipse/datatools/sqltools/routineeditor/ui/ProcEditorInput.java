// Stand-in for DTP's ProcEditorInput: the routine editor's input, holding the routine's ProcIdentifier.
package org.eclipse.datatools.sqltools.routineeditor.ui;

import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ProcEditorInput implements IEditorInput {
	private final ProcIdentifier proc;

	public ProcEditorInput(ProcIdentifier proc) {
		this.proc = proc;
	}

	public ProcIdentifier getProcIdentifier() {
		return proc;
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
	public String getName() {
		return proc == null ? "" : proc.toString(); //$NON-NLS-1$
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return proc == null ? "" : proc.getProfileName() + " - " + proc; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ProcEditorInput p && Objects.equals(proc, p.proc);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(proc);
	}
}
