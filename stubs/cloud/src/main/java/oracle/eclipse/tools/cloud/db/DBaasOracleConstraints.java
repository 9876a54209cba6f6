// Stand-in for the remote data of a table's constraints (primary key, unique and foreign keys); made by
// DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.modelbase.sql.constraints.Constraint;

public class DBaasOracleConstraints extends RemoteData<List<Constraint>> {
	private final OracleTable table;

	DBaasOracleConstraints(OracleTable table) {
		this.table = table;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Constraint> load() {
		table.refresh();
		return new ArrayList<>(table.getConstraints());
	}
}
