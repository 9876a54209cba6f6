// Stand-in for the remote data of a schema's other users.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleOtherUser;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasOtherUsers extends CatalogList<OracleOtherUser> {
	public DBaasOtherUsers(OracleSchema schema, Object container) {
		super(schema, container, "USER", OracleOtherUser.class); //$NON-NLS-1$
	}
}
