// Stand-in for the Oracle catalog's schema: a DTP JDBC schema whose tables, views, materialized views, routines and
// types load through DTP's loaders, and whose other objects come from the data dictionary, one kind at a time.
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.datatools.connectivity.sqm.core.rte.jdbc.JDBCSchema;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCRoutineLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCTableLoader;
import org.eclipse.datatools.connectivity.sqm.loader.JDBCUserDefinedTypeLoader;
import org.eclipse.datatools.modelbase.sql.datatypes.UserDefinedType;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.schema.Catalog;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.emf.common.notify.NotificationChain;

@SuppressWarnings("unchecked")
public class OracleSchema extends JDBCSchema {
	private static final Map<String, String> QUERIES = Map.of(
			"PACKAGE", "SELECT OBJECT_NAME FROM SYS.ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'PACKAGE' ORDER BY 1", //$NON-NLS-1$ //$NON-NLS-2$
			"SYNONYM", "SELECT SYNONYM_NAME FROM SYS.ALL_SYNONYMS WHERE OWNER = ? ORDER BY 1", //$NON-NLS-1$ //$NON-NLS-2$
			"PUBLIC SYNONYM", "SELECT SYNONYM_NAME FROM SYS.ALL_SYNONYMS WHERE OWNER = 'PUBLIC' AND TABLE_OWNER = ? ORDER BY 1", //$NON-NLS-1$ //$NON-NLS-2$
			"DATABASE LINK", "SELECT DB_LINK FROM SYS.ALL_DB_LINKS WHERE OWNER = ? ORDER BY 1", //$NON-NLS-1$ //$NON-NLS-2$
			"DIRECTORY", "SELECT DIRECTORY_NAME FROM SYS.ALL_DIRECTORIES ORDER BY 1", //$NON-NLS-1$ //$NON-NLS-2$
			"RECYCLEBIN", "SELECT OBJECT_NAME, ORIGINAL_NAME FROM SYS.DBA_RECYCLEBIN WHERE OWNER = ? AND TYPE = 'TABLE' ORDER BY DROPTIME DESC", //$NON-NLS-1$ //$NON-NLS-2$
			"SEQUENCE", "SELECT SEQUENCE_NAME FROM SYS.ALL_SEQUENCES WHERE SEQUENCE_OWNER = ? ORDER BY 1", //$NON-NLS-1$ //$NON-NLS-2$
			"USER", "SELECT USERNAME FROM SYS.ALL_USERS WHERE USERNAME <> ? ORDER BY 1"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Map<String, Supplier<OracleCatalogObject>> KINDS = Map.of("PACKAGE", OraclePackage::new, //$NON-NLS-1$
			"SYNONYM", OracleSynonym::new, "PUBLIC SYNONYM", OraclePublicSynonym::new, "DATABASE LINK", OracleDatabaseLink::new, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"DIRECTORY", OracleDirectory::new, "RECYCLEBIN", OracleRecycleBinObject::new); //$NON-NLS-1$ //$NON-NLS-2$
	private final Map<String, List<Object>> objects = new HashMap<>();
	private Catalog droppedFrom;

	/**
	 * Forgets the loaded objects of a kind so that they load again: an object type as Oracle DDL names it ("TABLE",
	 * "VIEW", "PACKAGE", "SYNONYM", "PUBLIC SYNONYM", "DATABASE LINK", ...), "RECYCLEBIN" or "USER" (other users).
	 */
	public synchronized void refresh(String refreshType) {
		if (QUERIES.containsKey(refreshType)) {
			objects.remove(refreshType);
		} else {
			// DTP's kinds: tables, views, routines, types and what tables hold; a dropped table goes to the recycle bin
			super.refresh();
			objects.remove("RECYCLEBIN"); //$NON-NLS-1$
		}
	}

	@Override
	public synchronized void refresh() {
		objects.clear();
		super.refresh();
	}

	/** A schema that a filter change drops from its catalog's list still belongs to that catalog (DTP's filter listeners ask it). */
	@Override
	public NotificationChain basicSetCatalog(Catalog newCatalog, NotificationChain msgs) {
		if (catalog != null) {
			droppedFrom = catalog;
		}
		return super.basicSetCatalog(newCatalog, msgs);
	}

	@Override
	public Catalog getCatalog() {
		return catalog != null ? super.getCatalog() : droppedFrom;
	}

	public void refreshSynonyms(boolean publicSynonyms) {
		refresh(publicSynonyms ? "PUBLIC SYNONYM" : "SYNONYM"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The objects of a kind (see refresh) that are instances of the class, loaded when they are not yet. */
	public <T> List<T> getObjects(String type, Class<T> c) throws SQLException {
		Collection<?> all = QUERIES.containsKey(type) ? objects(type)
				: type.equals("PROCEDURE") || type.equals("FUNCTION") ? getRoutines() //$NON-NLS-1$ //$NON-NLS-2$
				: type.equals("TYPE") ? getUserDefinedTypes() : getTables(); //$NON-NLS-1$
		List<T> list = new ArrayList<>();
		for (Object o : all) {
			if (c.isInstance(o)) {
				list.add(c.cast(o));
			}
		}
		return list;
	}

	private synchronized List<Object> objects(String type) throws SQLException {
		List<Object> list = objects.get(type);
		if (list != null) {
			return list;
		}
		list = new ArrayList<>();
		try (PreparedStatement ps = getConnection().prepareStatement(QUERIES.get(type))) {
			if (QUERIES.get(type).indexOf('?') > 0) {
				ps.setString(1, getName());
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				list.add(create(type, rs));
			}
		}
		for (Object o : list) {
			if (o instanceof OraclePackage p) {
				p.load();
			}
		}
		if (type.equals("SEQUENCE")) { //$NON-NLS-1$
			getSequences().clear();
			getSequences().addAll(list);
		}
		objects.put(type, list);
		return list;
	}

	private Object create(String type, ResultSet rs) throws SQLException {
		String name = rs.getString(1);
		if (type.equals("USER")) { //$NON-NLS-1$
			return new OracleOtherUser(this, name);
		} else if (type.equals("SEQUENCE")) { //$NON-NLS-1$
			OracleSequence s = new OracleSequence();
			s.setName(name);
			return s;
		}
		OracleCatalogObject o = KINDS.get(type).get();
		o.init(this, type, name);
		if (type.equals("RECYCLEBIN")) { //$NON-NLS-1$
			o.setDescription(rs.getString(2));
		}
		return o;
	}

	/** The triggers on a table or view of this schema, loaded again from the data dictionary. */
	public synchronized List<Trigger> getTriggers(Table table) throws SQLException {
		getTriggers().removeAll(table.getTriggers());
		table.getTriggers().clear();
		try (ResultSet rs = query("SELECT TRIGGER_NAME FROM SYS.ALL_TRIGGERS WHERE TABLE_OWNER = ? AND TABLE_NAME = ? ORDER BY 1", //$NON-NLS-1$
				table.getName())) {
			while (rs.next()) {
				OracleTrigger t = new OracleTrigger();
				t.setName(rs.getString(1));
				t.setSubjectTable(table);
				getTriggers().add(t);
			}
		}
		return new ArrayList<>(table.getTriggers());
	}

	/** Tables and views as DTP loads them, but materialized views as such and no tables in the recycle bin. */
	@Override
	protected JDBCTableLoader createTableLoader() {
		JDBCTableLoader loader = new JDBCTableLoader(this) {
			private final Set<String> mviews = new HashSet<>();

			@Override
			protected ResultSet createResultSet() throws SQLException {
				mviews.clear();
				try (ResultSet rs = query("SELECT OBJECT_NAME FROM SYS.ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'MATERIALIZED VIEW'")) { //$NON-NLS-1$
					while (rs.next()) {
						mviews.add(rs.getString(1));
					}
				}
				return super.createResultSet();
			}

			@Override
			protected Table processRow(ResultSet rs) throws SQLException {
				String name = rs.getString(COLUMN_TABLE_NAME);
				if (mviews.contains(name)) {
					Table view = new OracleMaterializedView();
					getTableFactory(TYPE_VIEW).initialize(view, rs);
					return view;
				}
				return name.startsWith("BIN$") ? null : super.processRow(rs); //$NON-NLS-1$
			}
		};
		JDBCTableLoader.TableFactory tables = new JDBCTableLoader.TableFactory() {
			@Override
			protected Table newTable() {
				return new OracleTable();
			}
		};
		loader.registerTableFactory(JDBCTableLoader.TYPE_TABLE, tables);
		loader.registerTableFactory("BASE TABLE", tables); //$NON-NLS-1$
		loader.registerTableFactory(JDBCTableLoader.TYPE_VIEW, new JDBCTableLoader.ViewFactory() {
			@Override
			protected Table newTable() {
				return new OracleView();
			}
		});
		return loader;
	}

	/** Stored procedures and functions from the data dictionary. */
	@Override
	protected JDBCRoutineLoader createRoutineLoader() {
		JDBCRoutineLoader loader = new JDBCRoutineLoader(this) {
			@Override
			protected ResultSet createResultSet() throws SQLException {
				return query("SELECT OBJECT_NAME PROCEDURE_NAME, CAST(NULL AS VARCHAR(1)) REMARKS, " //$NON-NLS-1$
						+ "CASE OBJECT_TYPE WHEN 'FUNCTION' THEN 2 ELSE 1 END PROCEDURE_TYPE FROM SYS.ALL_OBJECTS " //$NON-NLS-1$
						+ "WHERE OWNER = ? AND OBJECT_TYPE IN ('PROCEDURE', 'FUNCTION') ORDER BY 1"); //$NON-NLS-1$
			}
		};
		loader.setProcedureFactory(new JDBCRoutineLoader.ProcedureFactory() {
			@Override
			protected Routine newRoutine() {
				return new OracleProcedure();
			}
		});
		loader.setUserDefinedFunctionFactory(new JDBCRoutineLoader.UserDefinedFunctionFactory() {
			@Override
			protected Routine newRoutine() {
				return new OracleFunction();
			}
		});
		return loader;
	}

	/** Object types from the data dictionary. */
	@Override
	protected JDBCUserDefinedTypeLoader createUDTLoader() {
		return new JDBCUserDefinedTypeLoader(this) {
			@Override
			protected ResultSet createResultSet() throws SQLException {
				return query("SELECT OBJECT_NAME TYPE_NAME, CAST(NULL AS VARCHAR(1)) REMARKS, 2002 DATA_TYPE " //$NON-NLS-1$
						+ "FROM SYS.ALL_OBJECTS WHERE OWNER = ? AND OBJECT_TYPE = 'TYPE' ORDER BY 1"); //$NON-NLS-1$
			}

			@Override
			protected UserDefinedType processRow(ResultSet rs) throws SQLException {
				UserDefinedType type = new OracleComposedType();
				type.setName(rs.getString("TYPE_NAME")); //$NON-NLS-1$
				return type;
			}
		};
	}

	/** A query whose first parameter is this schema's name; closing the result set closes the statement. */
	private ResultSet query(String sql, String... more) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		ps.closeOnCompletion();
		ps.setString(1, getName());
		for (int i = 0; i < more.length; i++) {
			ps.setString(i + 2, more[i]);
		}
		return ps.executeQuery();
	}
}
