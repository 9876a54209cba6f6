// Stand-in for the remote data of a schema's sequences.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSequence;

public class DBaasOracleSequences extends CatalogList<OracleSequence> {
	public DBaasOracleSequences(OracleSchema schema, Object container) {
		super(schema, container, "SEQUENCE", OracleSequence.class); //$NON-NLS-1$
	}
}
