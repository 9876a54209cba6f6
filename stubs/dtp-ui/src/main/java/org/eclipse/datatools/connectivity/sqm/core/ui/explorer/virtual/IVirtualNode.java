// Stand-in for DTP's IVirtualNode: a grouping node (folder) of the Data Source Explorer tree.
package org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual;

import java.util.Collection;

public interface IVirtualNode {
	Object getParent();

	Object[] getChildrenArray();

	String getName();

	String getDisplayName();

	void addChildren(Collection<?> children);

	void removeAllChildren();
}
