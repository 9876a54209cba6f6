// Stand-in for DTP's IExternalRunQuery: a vendor's runner for a sample-contents query (externalRunQuery extension).
package org.eclipse.datatools.sqltools.internal.tabledataeditor;

import java.sql.Connection;

import org.eclipse.datatools.modelbase.sql.schema.Database;

public interface IExternalRunQuery {
	void init(String sql, Connection connection, String profileName, Database database, String objectName);

	void runQuery();
}
