/*
 * Folder listing other users under a schema: its constructor creates one DBaasOtherUsers from the
 * parent schema and the folder itself, and getOtherUsers always returns that same instance.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasOtherUsers;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OtherUsersFolder;

public class DBaasOtherUsersFolder extends OtherUsersFolder {
	
	private DBaasOtherUsers _otherUsers;
	
	public DBaasOtherUsersFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_otherUsers = new DBaasOtherUsers(parent, this);
	}
	
	public DBaasOtherUsers getOtherUsers() {
		return _otherUsers;
	}

}
