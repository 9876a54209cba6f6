// Stand-in for the remote data of a schema's tables.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;

public class DBaasOracleTables extends CatalogList<OracleTable> {
	public DBaasOracleTables(OracleSchema schema, Object container) {
		super(schema, container, "TABLE", OracleTable.class); //$NON-NLS-1$
	}
}
