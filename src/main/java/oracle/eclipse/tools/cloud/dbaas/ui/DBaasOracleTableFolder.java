/*
 * Tables folder under a schema: its constructor builds a single DBaasOracleTables from the parent
 * schema and this folder, and the adapter factory wraps that object as a RemoteDataSet.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasOracleTables;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTableNode;

public class DBaasOracleTableFolder extends OracleTableNode {
	
	private DBaasOracleTables _oracleTables;
	
	public DBaasOracleTableFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_oracleTables = new DBaasOracleTables(parent, this);
	}

	public DBaasOracleTables getOracleTables() {
	    return _oracleTables;
	}
}
