// Stand-in for the Oracle catalog's registration with DTP (plugin.xml): the OracleDatabase of a connection to an
// Oracle database, and DTP's override loaders making Oracle schemas, columns and indexes.
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogProvider;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCSchemaLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCTableColumnLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCTableIndexLoader;
import org.eclipse.datatools.modelbase.sql.constraints.Index;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Column;

public class OracleCatalogProvider implements ICatalogProvider {

	@Override
	public Database getCatalogDatabase(Connection connection) {
		Database db = new OracleDatabase(connection);
		db.setVendor("Oracle"); //$NON-NLS-1$
		db.setVersion("11"); //$NON-NLS-1$ the definition this provider is registered for
		return db;
	}

	public static class Schemas extends JDBCSchemaLoader {
		public Schemas() {
			super(null);
		}

		@Override
		protected Schema createSchema() {
			return new OracleSchema();
		}
	}

	public static class Columns extends JDBCTableColumnLoader {
		public Columns() {
			super(null);
		}

		@Override
		protected Column createColumn() {
			return new OracleColumn();
		}
	}

	public static class Indexes extends JDBCTableIndexLoader {
		public Indexes() {
			super(null);
		}

		@Override
		protected Index createIndex() {
			return new OracleIndex();
		}
	}
}
