// Stand-in for the remote data of a schema's packages.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasPackages extends CatalogList<OraclePackage> {
	public DBaasPackages(OracleSchema schema, Object container) {
		super(schema, container, "PACKAGE", OraclePackage.class); //$NON-NLS-1$
	}
}
