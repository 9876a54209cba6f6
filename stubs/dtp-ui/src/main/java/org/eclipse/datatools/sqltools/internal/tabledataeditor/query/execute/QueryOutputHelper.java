// Stand-in for DTP's QueryOutputHelper: runs SQL on a connection and puts its outcome into the served results
// model under the object name, then shows the results view.
package org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;

public class QueryOutputHelper {
	private final String sql;
	private final Connection connection;
	private final String profileName;
	private final String dbName;
	private String objectName;

	public QueryOutputHelper(String sql, Connection connection, String profileName, String dbName) {
		this.sql = sql;
		this.connection = connection;
		this.profileName = profileName;
		this.dbName = dbName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public void runQuery() {
		ResultsViewAPI api = ResultsViewAPI.getInstance();
		OperationCommand cmd = new OperationCommand(OperationCommand.ACTION_EXECUTE, objectName == null ? sql : objectName, sql, profileName, dbName);
		api.createNewInstance(cmd, null);
		try (Statement st = connection.createStatement()) {
			for (boolean rs = st.execute(sql);; rs = st.getMoreResults()) {
				if (rs) {
					try (ResultSet r = st.getResultSet()) {
						api.appendResultSet(cmd, r);
					}
				} else if (st.getUpdateCount() >= 0) {
					api.appendUpdateCountMessage(cmd, st.getUpdateCount());
				} else {
					break;
				}
			}
			api.updateStatus(cmd, OperationCommand.STATUS_SUCCEEDED);
		} catch (SQLException | RuntimeException e) {
			api.appendThrowable(cmd, e);
			api.updateStatus(cmd, OperationCommand.STATUS_FAILED);
		}
		SQLToolsUtil.showResults();
	}
}
