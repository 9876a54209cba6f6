// Stand-in for the remote data of a schema's database links.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabaseLink;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasDatabaseLinks extends CatalogList<OracleDatabaseLink> {
	public DBaasDatabaseLinks(OracleSchema schema, Object container) {
		super(schema, container, "DATABASE LINK", OracleDatabaseLink.class); //$NON-NLS-1$
	}
}
