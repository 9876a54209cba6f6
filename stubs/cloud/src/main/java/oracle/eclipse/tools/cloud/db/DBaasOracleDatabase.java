// Stand-in for the remote data of a DBaaS service's database: the Oracle catalog reached through the service's DTP
// connection profile, and one cached list of columns, triggers, indexes and constraints per table.
package oracle.eclipse.tools.cloud.db;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.modelbase.sql.tables.Table;

public class DBaasOracleDatabase extends RemoteData<OracleDatabase> {
	private final DBaasServiceDesc service;
	private final Map<Table, DBaasOracleColumns> columns = new HashMap<>();
	private final Map<Table, DBaasOracleTriggers> triggers = new HashMap<>();
	private final Map<Table, DBaasOracleIndexes> indexes = new HashMap<>();
	private final Map<Table, DBaasOracleConstraints> constraints = new HashMap<>();

	public DBaasOracleDatabase(DBaasServiceDesc service) {
		this.service = service;
	}

	public DBaasServiceDesc getDBService() {
		return service;
	}

	public IConnectionProfile getConnectionProfile() {
		return ProfileManager.getInstance().getProfileByName(DBaasDTPUtils.getDTPConnectionProfileName(service));
	}

	public synchronized DBaasOracleColumns getOracleColumns(Table table) {
		return columns.computeIfAbsent(table, DBaasOracleColumns::new);
	}

	public synchronized DBaasOracleTriggers getOracleTriggers(Table table) {
		return triggers.computeIfAbsent(table, DBaasOracleTriggers::new);
	}

	public synchronized DBaasOracleIndexes getOracleIndexes(OracleTable table) {
		return indexes.computeIfAbsent(table, t -> new DBaasOracleIndexes(table));
	}

	public synchronized DBaasOracleConstraints getOracleConstraints(OracleTable table) {
		return constraints.computeIfAbsent(table, t -> new DBaasOracleConstraints(table));
	}

	/** Connects the service's DTP connection profile; the database is the one DTP's connection info holds. */
	@Override
	protected OracleDatabase load() throws Exception {
		synchronized (this) {
			columns.clear();
			triggers.clear();
			indexes.clear();
			constraints.clear();
		}
		IConnectionProfile profile = DBaasDTPUtils.connect(service);
		return (OracleDatabase) ((ConnectionInfo) profile.getManagedConnection(ConnectionInfo.class.getName()).getConnection()
				.getRawConnection()).getSharedDatabase();
	}
}
