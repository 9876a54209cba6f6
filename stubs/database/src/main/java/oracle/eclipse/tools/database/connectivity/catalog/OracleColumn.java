// Stand-in for the Oracle catalog's column: a DTP JDBC column.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCColumn;

public class OracleColumn extends JDBCColumn {
}
