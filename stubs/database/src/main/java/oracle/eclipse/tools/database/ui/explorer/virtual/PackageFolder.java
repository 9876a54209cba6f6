// Stand-in for the Oracle explorer's folder node for packages: a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class PackageFolder extends VirtualNode {
	public PackageFolder(String name, String displayName, Object parent) {
		super(name, displayName, parent);
	}
}
