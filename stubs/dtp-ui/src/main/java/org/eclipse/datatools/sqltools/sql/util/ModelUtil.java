// Stand-in for DTP's sqltools ModelUtil: finds the connection profile a catalog database belongs to.
package org.eclipse.datatools.sqltools.sql.util;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Database;

public class ModelUtil {
	public static IConnectionProfile getConnectionProfile(Database db) {
		ConnectionInfo info = db == null ? null : DatabaseConnectionRegistry.getConnectionForDatabase(db);
		return info == null ? null : info.getConnectionProfile();
	}
}
