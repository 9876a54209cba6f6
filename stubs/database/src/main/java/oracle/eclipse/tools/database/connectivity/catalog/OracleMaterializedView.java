// Stand-in for the Oracle catalog's materialized view: a DTP view table (not an OracleView).
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCView;

public class OracleMaterializedView extends JDBCView {
}
