// Stand-in for the Oracle explorer's folder node for sequences: a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class OracleSequenceNode extends VirtualNode {
	public OracleSequenceNode(String name, String displayName, Object parent) {
		super(name, displayName, parent);
	}
}
