// Stand-in for the remote data of a table's (or view's) triggers; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import java.sql.SQLException;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;

public class DBaasOracleTriggers extends RemoteData<List<Trigger>> {
	private final Table table;

	DBaasOracleTriggers(Table table) {
		this.table = table;
	}

	@Override
	protected List<Trigger> load() throws SQLException {
		return ((OracleSchema) table.getSchema()).getTriggers(table);
	}
}
