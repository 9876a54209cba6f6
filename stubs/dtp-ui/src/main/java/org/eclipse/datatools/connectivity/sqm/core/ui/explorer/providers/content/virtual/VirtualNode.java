// Stand-in for DTP's VirtualNode: a named tree folder that holds its parent and a list of children.
package org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;

public class VirtualNode implements IVirtualNode, IAdaptable {
	private final String name;
	private final String displayName;
	private final Object parent;
	private final List<Object> children = new ArrayList<>();

	public VirtualNode(String name, String displayName, Object parent) {
		this.name = name;
		this.displayName = displayName;
		this.parent = parent;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public synchronized Object[] getChildrenArray() {
		return children.toArray();
	}

	@Override
	public synchronized void addChildren(Collection<?> newChildren) {
		children.addAll(newChildren);
	}

	@Override
	public synchronized void removeAllChildren() {
		children.clear();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
