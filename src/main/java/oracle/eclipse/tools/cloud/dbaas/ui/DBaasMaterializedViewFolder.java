/*
 * Explorer folder for a schema's materialized views: its constructor creates one
 * DBaasMaterializedViews from the parent schema and the folder itself, and the getter hands out
 * that same instance on every call.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasMaterializedViews;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.MaterializedViewFolder;

public class DBaasMaterializedViewFolder extends MaterializedViewFolder {
	
	private DBaasMaterializedViews _materializedViews;
	
	public DBaasMaterializedViewFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_materializedViews = new DBaasMaterializedViews(parent, this);
	}
	
	public DBaasMaterializedViews getMaterializedViews() {
		return _materializedViews;
	}

}
