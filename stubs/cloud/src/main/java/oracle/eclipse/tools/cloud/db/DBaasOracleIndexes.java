// Stand-in for the remote data of a table's indexes; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleIndex;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

public class DBaasOracleIndexes extends RemoteData<List<OracleIndex>> {
	private final OracleTable table;

	DBaasOracleIndexes(OracleTable table) {
		this.table = table;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<OracleIndex> load() {
		table.refresh();
		return new ArrayList<>(table.getIndex());
	}
}
