// Stand-in for the remote data of a schema's stored procedures.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleProcedure;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasStoredProcedures extends CatalogList<OracleProcedure> {
	public DBaasStoredProcedures(OracleSchema schema, Object container) {
		super(schema, container, "PROCEDURE", OracleProcedure.class); //$NON-NLS-1$
	}
}
