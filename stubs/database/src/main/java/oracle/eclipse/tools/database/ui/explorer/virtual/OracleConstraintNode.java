// Stand-in for the Oracle explorer's folder node for constraints (parent: the table): a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class OracleConstraintNode extends VirtualNode {
	public OracleConstraintNode(String name, String displayName, OracleTable parent) {
		super(name, displayName, parent);
	}
}
