// Stand-in for the remote data of a schema's directory objects.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDirectory;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasDirectories extends CatalogList<OracleDirectory> {
	public DBaasDirectories(OracleSchema schema, Object container) {
		super(schema, container, "DIRECTORY", OracleDirectory.class); //$NON-NLS-1$
	}
}
