// Stand-in for the remote data of a table's triggers; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;

public class DBaasOracleTriggers extends CatalogList<Trigger> {
	DBaasOracleTriggers(Table table) {
		super(table, null);
	}
}
