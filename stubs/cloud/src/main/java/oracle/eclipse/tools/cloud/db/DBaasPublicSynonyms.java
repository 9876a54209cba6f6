// Stand-in for the remote data of a schema's public synonyms (those the schema sees).
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePublicSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

public class DBaasPublicSynonyms extends CatalogList<OraclePublicSynonym> {
	public DBaasPublicSynonyms(OracleSchema schema, Object container) {
		super(schema, container, "PUBLIC SYNONYM", OraclePublicSynonym.class); //$NON-NLS-1$
	}
}
