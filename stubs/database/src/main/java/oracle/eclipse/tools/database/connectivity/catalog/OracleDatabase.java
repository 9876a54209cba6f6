// Stand-in for the Oracle catalog's database: a DTP JDBC database over one connection; its schemas are those of
// its catalog (the stand-in database has one), read through the connection's schema filter.
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCDatabase;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.emf.common.util.EList;

public class OracleDatabase extends JDBCDatabase {
	public OracleDatabase(Connection connection) {
		super(connection);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public EList getSchemas() {
		EList catalogs = getCatalogs();
		return catalogs.isEmpty() ? super.getSchemas() : ((Catalog) catalogs.get(0)).getSchemas();
	}
}
