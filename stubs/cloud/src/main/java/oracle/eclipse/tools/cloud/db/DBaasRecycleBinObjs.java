// Stand-in for the remote data of a schema's recycle bin entries.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasRecycleBinObjs extends CatalogList<OracleRecycleBinObject> {
	public DBaasRecycleBinObjs(OracleSchema schema, Object container) {
		super(schema, container, "RECYCLEBIN", OracleRecycleBinObject.class); //$NON-NLS-1$
	}
}
