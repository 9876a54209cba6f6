// Stand-in for DTP's QueryOutputHelper: runs SQL on a connection (as a call with bound values if given) and puts
// its outcome into the served results model under the object name, then shows the results view.
package org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;

public class QueryOutputHelper {
	private final String sql;
	private final Connection connection;
	private final String profileName;
	private final String dbName;
	private String objectName;
	private List<String> values;

	public QueryOutputHelper(String sql, Connection connection, String profileName, String dbName) {
		this.sql = sql;
		this.connection = connection;
		this.profileName = profileName;
		this.dbName = dbName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/** Runs the SQL as a call with the values bound to its parameters in turn. */
	public void setParameterValues(List<String> values) {
		this.values = values;
	}

	public void runQuery() {
		ResultsViewAPI api = ResultsViewAPI.getInstance();
		OperationCommand cmd = new OperationCommand(OperationCommand.ACTION_EXECUTE, objectName == null ? sql : objectName, sql, profileName, dbName);
		api.createNewInstance(cmd, null);
		try (Statement st = values == null ? connection.createStatement() : connection.prepareCall(sql)) {
			for (int i = 0; values != null && i < values.size(); i++) {
				((CallableStatement) st).setObject(i + 1, values.get(i));
			}
			for (boolean rs = values == null ? st.execute(sql) : ((CallableStatement) st).execute();; rs = st.getMoreResults()) {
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
