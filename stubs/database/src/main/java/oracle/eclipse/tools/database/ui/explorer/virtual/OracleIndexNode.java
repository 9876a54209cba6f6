// Stand-in for the Oracle explorer's folder node for indexes (parent: the table): a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class OracleIndexNode extends VirtualNode {
	public OracleIndexNode(String name, String displayName, OracleTable parent) {
		super(name, displayName, parent);
	}
}
