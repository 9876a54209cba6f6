// Stand-in for the Oracle catalog's index: a DTP JDBC index.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCIndex;

public class OracleIndex extends JDBCIndex {
}
