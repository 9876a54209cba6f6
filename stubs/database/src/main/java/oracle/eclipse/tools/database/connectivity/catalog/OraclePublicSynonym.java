// Stand-in for the Oracle catalog's public synonym (not an OracleSynonym, so each gets its own icon).
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.modelbase.db.Synonym;

public class OraclePublicSynonym extends Synonym {
}
