// Stand-in for the remote data of a schema's functions.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleFunction;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasOracleFunctions extends CatalogList<OracleFunction> {
	public DBaasOracleFunctions(OracleSchema schema, Object container) {
		super(schema, container, "FUNCTION", OracleFunction.class); //$NON-NLS-1$
	}
}
