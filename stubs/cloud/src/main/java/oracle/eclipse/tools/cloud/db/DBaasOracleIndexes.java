// Stand-in for the remote data of a table's indexes; made by DBaasOracleDatabase, one per table.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleIndex;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;

public class DBaasOracleIndexes extends CatalogList<OracleIndex> {
	DBaasOracleIndexes(OracleTable table) {
		super(table, null);
	}
}
