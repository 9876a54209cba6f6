// Helper of the database actions: the Oracle type, owner and quoted name of a catalog object, and running DDL
// with the database's error shown.
package oracle.eclipse.tools.database.ui.actions;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleColumn;
import oracle.eclipse.tools.database.connectivity.catalog.OracleComposedType;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabaseLink;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDirectory;
import oracle.eclipse.tools.database.connectivity.catalog.OracleFunction;
import oracle.eclipse.tools.database.connectivity.catalog.OracleIndex;
import oracle.eclipse.tools.database.connectivity.catalog.OracleMaterializedView;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OracleProcedure;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePublicSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSequence;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTrigger;
import oracle.eclipse.tools.database.connectivity.catalog.OracleView;

import org.eclipse.datatools.modelbase.sql.constraints.Index;
import org.eclipse.datatools.modelbase.sql.constraints.TableConstraint;
import org.eclipse.datatools.modelbase.sql.datatypes.UserDefinedType;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.Sequence;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.navigator.CommonViewer;

final class Ddl {
	private static final Object[][] TYPES = { { OracleTable.class, "TABLE" }, { OracleView.class, "VIEW" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ OracleMaterializedView.class, "MATERIALIZED VIEW" }, { OracleProcedure.class, "PROCEDURE" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ OracleFunction.class, "FUNCTION" }, { OraclePackage.class, "PACKAGE" }, { OracleTrigger.class, "TRIGGER" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ OracleSequence.class, "SEQUENCE" }, { OracleComposedType.class, "TYPE" }, { OracleSynonym.class, "SYNONYM" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ OraclePublicSynonym.class, "PUBLIC SYNONYM" }, { OracleDatabaseLink.class, "DATABASE LINK" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ OracleDirectory.class, "DIRECTORY" }, { OracleIndex.class, "INDEX" }, { TableConstraint.class, "CONSTRAINT" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{ OracleColumn.class, "COLUMN" } }; //$NON-NLS-1$

	private Ddl() {
	}

	/** The Oracle object type of a catalog object, as DDL names it, or null. */
	static String type(Object o) {
		for (Object[] t : TYPES) {
			if (((Class<?>) t[0]).isInstance(o)) {
				return (String) t[1];
			}
		}
		return null;
	}

	/** The schema of a catalog object in the catalog model, or null. */
	static Schema schemaOf(Object o) {
		if (o instanceof Column c) {
			return schemaOf(c.getTable());
		} else if (o instanceof TableConstraint c) {
			return schemaOf(c.getBaseTable());
		} else if (o instanceof Index i) {
			return i.getSchema() != null ? i.getSchema() : schemaOf(i.getTable());
		} else if (o instanceof Trigger t) {
			return t.getSchema() != null ? t.getSchema() : schemaOf(t.getSubjectTable());
		}
		return o instanceof Table t ? t.getSchema() : o instanceof Routine r ? r.getSchema()
				: o instanceof Sequence s ? s.getSchema() : o instanceof UserDefinedType u ? u.getSchema() : null;
	}

	/** The schema above an element in the viewer's tree, or null. */
	static OracleSchema schema(CommonViewer viewer, Object item) {
		for (Object p = item; p != null; p = ActionUtils.getParent(viewer, p)) {
			if (p instanceof OracleSchema s) {
				return s;
			}
		}
		return null;
	}

	static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The quoted name of the object, qualified by its schema unless Oracle names it without one. */
	static String name(Object o, Schema schema) {
		String name = quote(((SQLObject) o).getName());
		boolean global = o instanceof OraclePublicSynonym || o instanceof OracleDatabaseLink || o instanceof OracleDirectory;
		return schema == null || global ? name : quote(schema.getName()) + '.' + name;
	}

	/** Runs the statements in order; at the first failure stops and shows the database's message. */
	static void run(Connection connection, List<String> statements) {
		try (Statement st = connection.createStatement()) {
			for (String sql : statements) {
				st.execute(sql);
			}
		} catch (SQLException e) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Database Error", e.getMessage()); //$NON-NLS-1$
		}
	}
}
