/*
 * Recycle bin folder for a schema: its constructor builds a single DBaasRecycleBinObjs from the
 * parent schema and the folder, and getRecycleBinObjects returns it for the adapter factory to
 * wrap.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasRecycleBinObjs;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.RecycleBinFolder;

public class DBaasRecycleBinFolder extends RecycleBinFolder {

	private DBaasRecycleBinObjs _recycleObjs;
	
	public DBaasRecycleBinFolder(String name, String displayName,
			OracleSchema parent) {
		super(name, displayName, parent);
		_recycleObjs = new DBaasRecycleBinObjs(parent, this);
	}
	
	public DBaasRecycleBinObjs getRecycleBinObjects() {
		return _recycleObjs;
	}

}
