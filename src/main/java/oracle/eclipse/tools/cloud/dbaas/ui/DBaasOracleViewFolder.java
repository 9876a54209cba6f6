/*
 * Views folder for a schema: its constructor pairs the parent schema with this folder in one
 * DBaasOracleViews, which getOracleViews returns each time and the adapter factory exposes.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasOracleViews;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleViewNode;

public class DBaasOracleViewFolder extends OracleViewNode {

	private DBaasOracleViews _oracleViews;
	
	public DBaasOracleViewFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_oracleViews = new DBaasOracleViews(parent, this);
	}
	
	public DBaasOracleViews getOracleViews() {
		return _oracleViews;
	}
}
