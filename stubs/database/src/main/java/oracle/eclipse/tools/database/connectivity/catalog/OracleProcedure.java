// Stand-in for the Oracle catalog's stored procedure: a DTP JDBC procedure; compilable.
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCProcedure;

public class OracleProcedure extends JDBCProcedure implements OracleObject {
}
