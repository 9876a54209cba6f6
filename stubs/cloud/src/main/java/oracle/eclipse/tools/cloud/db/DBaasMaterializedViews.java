// Stand-in for the remote data of a schema's materialized views.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleMaterializedView;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasMaterializedViews extends CatalogList<OracleMaterializedView> {
	public DBaasMaterializedViews(OracleSchema schema, Object container) {
		super(schema, container, "MATERIALIZED VIEW", OracleMaterializedView.class); //$NON-NLS-1$
	}
}
