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
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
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
		// the DDL tool ends each statement
		return String.join("", rows(c, sql, params)).replaceFirst(";\\s*$", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static List<String> rows(Connection c, String sql, String... params) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet r = ps.executeQuery();
			while (r.next()) {
				rows.add(r.getString(1));
			}
		}
		return rows;
	}

	/**
	 * DTP's DDL generator, but objects whose source the data dictionary holds give that, and a table gives Oracle's
	 * CREATE TABLE from the dictionary (H2's types as Oracle names them; constraints without ON UPDATE, which Oracle
	 * lacks), then the indexes that its user created (not H2's backing ones of constraints).
	 */
	public static class DdlGenerator extends GenericDdlGenerator {
		private static final String COLUMNS = "SELECT COLUMN_NAME || ' ' || DECODE(DATA_TYPE, 'NUMERIC', 'NUMBER(' || NUMERIC_PRECISION || DECODE(NUMERIC_SCALE, 0, '', ',' || NUMERIC_SCALE) || ')', " //$NON-NLS-1$
				+ "'DECFLOAT', 'NUMBER', 'CHARACTER VARYING', 'VARCHAR2(' || CHARACTER_MAXIMUM_LENGTH || ')', 'CHARACTER', 'CHAR(' || CHARACTER_MAXIMUM_LENGTH || ')', " //$NON-NLS-1$
				+ "'BINARY VARYING', 'RAW(' || CHARACTER_MAXIMUM_LENGTH || ')', 'TIMESTAMP', DECODE(DATETIME_PRECISION, 0, 'DATE', 'TIMESTAMP(' || DATETIME_PRECISION || ')'), " //$NON-NLS-1$
				+ "'CHARACTER LARGE OBJECT', 'CLOB', 'BINARY LARGE OBJECT', 'BLOB', DATA_TYPE) || NVL2(COLUMN_DEFAULT, ' DEFAULT ' || COLUMN_DEFAULT, '') " //$NON-NLS-1$
				+ "|| DECODE(IS_NULLABLE, 'NO', ' NOT NULL') FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION"; //$NON-NLS-1$
		private static final String KEYS = "(SELECT LISTAGG(COLUMN_NAME, ', ') WITHIN GROUP (ORDER BY ORDINAL_POSITION) FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE K " //$NON-NLS-1$
				+ "WHERE (K.CONSTRAINT_SCHEMA, K.CONSTRAINT_NAME) = ("; //$NON-NLS-1$
		private static final String CONSTRAINTS = "SELECT 'CONSTRAINT ' || T.CONSTRAINT_NAME || ' ' || DECODE(T.CONSTRAINT_TYPE, 'CHECK', 'CHECK (' || C.CHECK_CLAUSE || ')', " //$NON-NLS-1$
				+ "T.CONSTRAINT_TYPE || ' (' || " + KEYS + "T.CONSTRAINT_SCHEMA, T.CONSTRAINT_NAME)) || ')') || NVL2(R.CONSTRAINT_NAME, ' REFERENCES ' " //$NON-NLS-1$ //$NON-NLS-2$
				+ "|| DECODE(U.TABLE_SCHEMA, T.TABLE_SCHEMA, '', U.TABLE_SCHEMA || '.') || U.TABLE_NAME || ' (' || " + KEYS + "U.CONSTRAINT_SCHEMA, U.CONSTRAINT_NAME)) || ')' " //$NON-NLS-1$ //$NON-NLS-2$
				+ "|| DECODE(R.DELETE_RULE, 'CASCADE', ' ON DELETE CASCADE', 'SET NULL', ' ON DELETE SET NULL'), '') FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS T " //$NON-NLS-1$
				+ "LEFT JOIN INFORMATION_SCHEMA.CHECK_CONSTRAINTS C ON (C.CONSTRAINT_SCHEMA, C.CONSTRAINT_NAME) = (T.CONSTRAINT_SCHEMA, T.CONSTRAINT_NAME) " //$NON-NLS-1$
				+ "LEFT JOIN INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS R ON (R.CONSTRAINT_SCHEMA, R.CONSTRAINT_NAME) = (T.CONSTRAINT_SCHEMA, T.CONSTRAINT_NAME) " //$NON-NLS-1$
				+ "LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS U ON (U.CONSTRAINT_SCHEMA, U.CONSTRAINT_NAME) = (R.UNIQUE_CONSTRAINT_SCHEMA, R.UNIQUE_CONSTRAINT_NAME) " //$NON-NLS-1$
				+ "WHERE T.TABLE_SCHEMA = ? AND T.TABLE_NAME = ? ORDER BY DECODE(T.CONSTRAINT_TYPE, 'PRIMARY KEY', 1, 'UNIQUE', 2, 'FOREIGN KEY', 3, 4), T.CONSTRAINT_NAME"; //$NON-NLS-1$
		private static final String INDEXES = "SELECT 'CREATE ' || DECODE(I.INDEX_TYPE_NAME, 'UNIQUE INDEX', 'UNIQUE ') || 'INDEX ' || I.INDEX_NAME || ' ON ' || I.TABLE_NAME || ' (' " //$NON-NLS-1$
				+ "|| (SELECT LISTAGG(C.COLUMN_NAME || DECODE(C.ORDERING_SPECIFICATION, 'DESC', ' DESC'), ', ') WITHIN GROUP (ORDER BY C.ORDINAL_POSITION) " //$NON-NLS-1$
				+ "FROM INFORMATION_SCHEMA.INDEX_COLUMNS C WHERE (C.INDEX_SCHEMA, C.INDEX_NAME) = (I.INDEX_SCHEMA, I.INDEX_NAME)) || ')' " //$NON-NLS-1$
				+ "FROM INFORMATION_SCHEMA.INDEXES I WHERE I.TABLE_SCHEMA = ? AND I.TABLE_NAME = ? AND NOT I.IS_GENERATED ORDER BY I.INDEX_NAME"; //$NON-NLS-1$

		@Override
		public String[] generateDDL(SQLObject[] objects, IProgressMonitor monitor) {
			List<String> ddl = new ArrayList<>();
			List<SQLObject> rest = new ArrayList<>();
			for (SQLObject o : objects) {
				try {
					String sql = sql(o);
					if (o instanceof OraPackageSpec p) {
						ddl.add(p.source());
					} else if (o instanceof OracleTable t) {
						String[] p = { t.getSchema().getName(), t.getName() };
						List<String> lines = rows(t.getConnection(), COLUMNS, p);
						lines.addAll(rows(t.getConnection(), CONSTRAINTS, p));
						ddl.add("CREATE TABLE " + t.getName() + " (\n  " + String.join(",\n  ", lines) + "\n)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						ddl.addAll(rows(t.getConnection(), INDEXES, p));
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
