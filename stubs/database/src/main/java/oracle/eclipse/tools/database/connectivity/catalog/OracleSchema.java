// Stand-in for the Oracle catalog's schema: a DTP JDBC schema whose object lists can be reloaded one kind at a time.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCSchema;

public class OracleSchema extends JDBCSchema {

	public void refresh(String refreshType) {
		throw new UnsupportedOperationException("[database]"); //$NON-NLS-1$
	}

	public void refreshSynonyms(boolean publicSynonyms) {
		throw new UnsupportedOperationException("[database]"); //$NON-NLS-1$
	}
}
