// Stand-in for DTP's SQLEditorConnectionInfo: holds the profile name and database name (the database definition is not used).
package org.eclipse.datatools.sqltools.sqleditor;

import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;

public class SQLEditorConnectionInfo implements ISQLEditorConnectionInfo {
	private final String profileName;
	private final String databaseName;

	public SQLEditorConnectionInfo(DatabaseDefinition definition, String profileName, String databaseName) {
		this.profileName = profileName;
		this.databaseName = databaseName;
	}

	@Override
	public String getConnectionProfileName() {
		return profileName;
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}
}
