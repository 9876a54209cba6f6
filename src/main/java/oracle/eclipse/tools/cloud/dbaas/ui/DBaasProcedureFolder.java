/*
 * Stored procedures folder for a schema: its constructor builds one DBaasStoredProcedures from the
 * parent schema and the folder, and getStoredProcedures returns that instance on every call.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasStoredProcedures;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleStoredProcedureNode;

public class DBaasProcedureFolder extends OracleStoredProcedureNode {
	
	private DBaasStoredProcedures _procs;
	
	public DBaasProcedureFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_procs = new DBaasStoredProcedures(parent, this);
	}
	
	public DBaasStoredProcedures getStoredProcedures() {
		return _procs;
	}

}
