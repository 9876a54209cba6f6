// Stand-in for the Oracle explorer's folder node for types: a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class OracleUDTNode extends VirtualNode {
	public OracleUDTNode(String name, String displayName, Object parent) {
		super(name, displayName, parent);
	}
}
