// Stand-in for the Oracle explorer's folder node for columns (parent: the table or view): a DTP virtual node.
package oracle.eclipse.tools.database.ui.explorer.virtual;

import org.eclipse.datatools.modelbase.sql.tables.Table;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.providers.content.virtual.VirtualNode;

public class OracleColumnNode extends VirtualNode {
	public OracleColumnNode(String name, String displayName, Table parent) {
		super(name, displayName, parent);
	}
}
