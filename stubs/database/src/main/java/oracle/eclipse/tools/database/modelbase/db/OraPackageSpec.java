// Stand-in for the Oracle model's package specification: a DTP SQL object holding the members it declares; a catalog
// object through them, whose DDL (registered for Oracle in plugin.xml) is its source in the data dictionary.
package oracle.eclipse.tools.database.modelbase.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.core.rte.fe.GenericDdlGenerator;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OraPackageSpec extends SQLObjectImpl implements ICatalogObject {
	private final List<SQLObject> declarations = new ArrayList<>();

	public OraPackageSpec() {
	}

	public List<SQLObject> getDeclarations() {
		return declarations;
	}

	private ICatalogObject member() {
		return (ICatalogObject) declarations.get(0);
	}

	@Override
	public Connection getConnection() {
		return member().getConnection();
	}

	@Override
	public Database getCatalogDatabase() {
		return member().getCatalogDatabase();
	}

	@Override
	public void refresh() {
		member().refresh();
	}

	/** The CREATE statement of this part of its package, from the schema whose package holds it. */
	String source() throws SQLException {
		StringBuilder src = new StringBuilder();
		for (Object s : getCatalogDatabase().getSchemas()) {
			for (OraclePackage p : ((OracleSchema) s).getObjects("PACKAGE", OraclePackage.class)) { //$NON-NLS-1$
				if (p.getSpecification() == this || p.getBody() == this) {
					try (PreparedStatement ps = getConnection().prepareStatement("SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE")) { //$NON-NLS-1$
						ps.setString(1, ((OracleSchema) s).getName());
						ps.setString(2, getName());
						ps.setString(3, this instanceof OraPackageBody ? "PACKAGE BODY" : "PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
						ResultSet r = ps.executeQuery();
						while (r.next()) {
							src.append(r.getString(1));
						}
					}
				}
			}
		}
		// the DDL tool ends each statement
		return src.toString().replaceFirst(";\\s*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** DTP's DDL generator, but package specifications and bodies give their source. */
	public static class DdlGenerator extends GenericDdlGenerator {
		@Override
		public String[] generateDDL(SQLObject[] objects, IProgressMonitor monitor) {
			List<String> ddl = new ArrayList<>();
			List<SQLObject> rest = new ArrayList<>();
			for (SQLObject o : objects) {
				try {
					if (o instanceof OraPackageSpec p) {
						ddl.add(p.source());
					} else {
						rest.add(o);
					}
				} catch (SQLException e) {
					ddl.add("-- " + e); //$NON-NLS-1$
				}
			}
			Collections.addAll(ddl, super.generateDDL(rest.toArray(new SQLObject[0]), monitor));
			return ddl.toArray(new String[0]);
		}
	}
}
