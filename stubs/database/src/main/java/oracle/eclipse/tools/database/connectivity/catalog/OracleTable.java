// Stand-in for the Oracle catalog's table: a DTP JDBC table.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCTable;

public class OracleTable extends JDBCTable {
}
