// Stand-in for the remote data of a table's (or view's) columns; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;

public class DBaasOracleColumns extends RemoteData<List<Column>> {
	private final Table table;

	DBaasOracleColumns(Table table) {
		this.table = table;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<Column> load() {
		((ICatalogObject) table).refresh();
		return new ArrayList<>(table.getColumns());
	}
}
