// Stand-in for the Oracle catalog's database: a DTP JDBC database over one connection.
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCDatabase;

public class OracleDatabase extends JDBCDatabase {
	public OracleDatabase(Connection connection) {
		super(connection);
	}
}
