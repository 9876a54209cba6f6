// Stand-in for the remote data of a schema's views.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleView;

public class DBaasOracleViews extends CatalogList<OracleView> {
	public DBaasOracleViews(OracleSchema schema, Object container) {
		super(schema, container, "VIEW", OracleView.class); //$NON-NLS-1$
	}
}
