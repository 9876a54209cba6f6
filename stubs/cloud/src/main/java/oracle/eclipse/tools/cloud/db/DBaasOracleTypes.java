// Stand-in for the remote data of a schema's object types.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleComposedType;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasOracleTypes extends CatalogList<OracleComposedType> {
	public DBaasOracleTypes(OracleSchema schema, Object container) {
		super(schema, container, "TYPE", OracleComposedType.class); //$NON-NLS-1$
	}
}
