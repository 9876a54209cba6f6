// Stand-in for the Oracle catalog's private synonym.
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.modelbase.db.Synonym;

public class OracleSynonym extends Synonym {
}
