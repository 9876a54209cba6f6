// Stand-in for the remote data of a schema's synonyms.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSynonym;

public class DBaasSynonyms extends CatalogList<OracleSynonym> {
	public DBaasSynonyms(OracleSchema schema, Object container) {
		super(schema, container, "SYNONYM", OracleSynonym.class); //$NON-NLS-1$
	}
}
