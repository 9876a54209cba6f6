// Stand-in for the Oracle catalog's view: a DTP JDBC view; compilable.
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCView;

public class OracleView extends JDBCView implements OracleObject {
}
