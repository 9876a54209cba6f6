// Stand-in for the Oracle explorer's folder node for recycle bin: a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class RecycleBinFolder extends VirtualNode {
	public RecycleBinFolder(String name, String displayName, Object parent) {
		super(name, displayName, parent);
	}
}
