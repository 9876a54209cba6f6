// Stand-in for the Oracle catalog's object type: a DTP JDBC structured user-defined type.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCStructuredUDT;

public class OracleComposedType extends JDBCStructuredUDT {
}
