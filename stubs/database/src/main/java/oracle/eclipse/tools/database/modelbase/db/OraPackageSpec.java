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

import oracle.eclipse.tools.database.connectivity.catalog.OracleMaterializedView;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.core.rte.fe.GenericDdlGenerator;
import org.eclipse.datatools.modelbase.sql.datatypes.UserDefinedType;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.Sequence;
import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;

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
		for (Object s : getCatalogDatabase().getSchemas()) {
			for (OraclePackage p : ((OracleSchema) s).getObjects("PACKAGE", OraclePackage.class)) { //$NON-NLS-1$
				if (p.getSpecification() == this || p.getBody() == this) {
					return text(getConnection(), "SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE", //$NON-NLS-1$
							((OracleSchema) s).getName(), getName(), this instanceof OraPackageBody ? "PACKAGE BODY" : "PACKAGE"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

	/** The rows of the query with these parameters, one after another. */
	private static String text(Connection c, String sql, String... params) throws SQLException {
		StringBuilder src = new StringBuilder();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				src.append(r.getString(1));
			}
		}
		// the DDL tool ends each statement
		return src.toString().replaceFirst(";\\s*$", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** DTP's DDL generator, but objects whose source the data dictionary holds give that. */
	public static class DdlGenerator extends GenericDdlGenerator {
		@Override
		public String[] generateDDL(SQLObject[] objects, IProgressMonitor monitor) {
			List<String> ddl = new ArrayList<>();
			List<SQLObject> rest = new ArrayList<>();
			for (SQLObject o : objects) {
				try {
					String sql = sql(o);
					if (o instanceof OraPackageSpec p) {
						ddl.add(p.source());
					} else if (sql != null) {
						Schema s = o instanceof Table t ? t.getSchema() : o instanceof Routine r ? r.getSchema() : o instanceof Sequence q ? q.getSchema()
								: o instanceof Trigger t ? t.getSchema() : o instanceof UserDefinedType u ? u.getSchema() : null;
						ddl.add(text(((ICatalogObject) (s != null ? s : o)).getConnection(), sql, s != null ? s.getName() : owner((Synonym) o), o.getName()));
					} else {
						rest.add(o);
					}
				} catch (SQLException e) {
					ddl.add("-- " + e); //$NON-NLS-1$
				}
			}
			// DTP would keep the options of the first objects
			options = null;
			Collections.addAll(ddl, super.generateDDL(rest.toArray(new SQLObject[0]), monitor));
			return ddl.toArray(new String[0]);
		}

		/** The query of the object's CREATE statement, given its owner and name; null for DTP's generator. */
		private static String sql(SQLObject o) {
			return o instanceof OracleMaterializedView ? "SELECT 'CREATE MATERIALIZED VIEW ' || MVIEW_NAME || ' AS ' || QUERY FROM SYS.ALL_MVIEWS WHERE OWNER = ? AND MVIEW_NAME = ?" //$NON-NLS-1$
					: o instanceof OracleView ? "SELECT 'CREATE OR REPLACE VIEW ' || TABLE_NAME || ' AS ' || VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?" //$NON-NLS-1$
					: o instanceof Routine || o instanceof UserDefinedType ? "SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE IN ('PROCEDURE', 'FUNCTION', 'TYPE') ORDER BY LINE" //$NON-NLS-1$
					: o instanceof Sequence ? "SELECT 'CREATE SEQUENCE ' || SEQUENCE_NAME || ' START WITH ' || BASE_VALUE || ' INCREMENT BY ' || INCREMENT FROM INFORMATION_SCHEMA.SEQUENCES WHERE SEQUENCE_SCHEMA = ? AND SEQUENCE_NAME = ?" //$NON-NLS-1$
					: o instanceof Synonym ? "SELECT 'CREATE OR REPLACE ' || DECODE(OWNER, 'PUBLIC', 'PUBLIC ') || 'SYNONYM ' || SYNONYM_NAME || ' FOR ' || TABLE_OWNER || '.' || TABLE_NAME FROM SYS.ALL_SYNONYMS WHERE OWNER = ? AND SYNONYM_NAME = ?" //$NON-NLS-1$
					: o instanceof Trigger ? "SELECT 'CREATE OR REPLACE TRIGGER ' || MAX(TRIGGER_NAME || ' ' || ACTION_TIMING || ' ') || LISTAGG(EVENT_MANIPULATION, ' OR ') || MAX(' ON ' || EVENT_OBJECT_TABLE " //$NON-NLS-1$
							+ "|| DECODE(ACTION_ORIENTATION, 'ROW', ' FOR EACH ROW') || ' CALL ''' || JAVA_CLASS || '''') FROM INFORMATION_SCHEMA.TRIGGERS WHERE TRIGGER_SCHEMA = ? AND TRIGGER_NAME = ?" //$NON-NLS-1$
					: null;
		}

		/** The schema listing the private synonym, else PUBLIC. */
		private static String owner(Synonym o) throws SQLException {
			for (Object s : o.getCatalogDatabase().getSchemas()) {
				if (((OracleSchema) s).getObjects("SYNONYM", Synonym.class).contains(o)) { //$NON-NLS-1$
					return ((OracleSchema) s).getName();
				}
			}
			return "PUBLIC"; //$NON-NLS-1$
		}
	}
}
