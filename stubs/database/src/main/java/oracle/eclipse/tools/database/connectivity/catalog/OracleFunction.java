// Stand-in for the Oracle catalog's function: a DTP JDBC user-defined function; compilable.
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCUserDefinedFunction;

public class OracleFunction extends JDBCUserDefinedFunction implements OracleObject {
}
