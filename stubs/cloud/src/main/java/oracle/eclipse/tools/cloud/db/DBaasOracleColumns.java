// Stand-in for the remote data of a table's columns; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;

public class DBaasOracleColumns extends CatalogList<Column> {
	DBaasOracleColumns(Table table) {
		super(table, null);
	}
}
