// Stand-in for DTP's SQLEditorConnectionInfo: holds the database definition, profile name and database name.
package org.eclipse.datatools.sqltools.sqleditor;

import org.eclipse.datatools.connectivity.sqm.core.definition.DatabaseDefinition;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;

public class SQLEditorConnectionInfo implements ISQLEditorConnectionInfo {
	private final DatabaseDefinition definition;
	private final String profileName;
	private final String databaseName;

	public SQLEditorConnectionInfo(DatabaseDefinition definition, String profileName, String databaseName) {
		this.definition = definition;
		this.profileName = profileName;
		this.databaseName = databaseName;
	}

	public DatabaseDefinition getDatabaseDefinition() {
		return definition;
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
