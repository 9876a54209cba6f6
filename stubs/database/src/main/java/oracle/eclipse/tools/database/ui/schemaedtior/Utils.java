// Stand-in for the schema editor's helpers: which schema a connection is filtered to, and which schemas may be edited.
package oracle.eclipse.tools.database.ui.schemaedtior;

import java.util.Set;

import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;

import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionFilter;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.internal.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.modelbase.sql.schema.Schema;

@SuppressWarnings("restriction")
public class Utils {
	private static final Set<String> SYSTEM_SCHEMAS = Set.of("SYS", "SYSTEM"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The schema the database's connection is filtered to (schema filter "LIKE 'NAME'"), or null. */
	public static Schema getSchema(OracleDatabase db) {
		ConnectionInfo info = DatabaseConnectionRegistry.getInstance().getConnectionForDatabase(db);
		ConnectionFilter filter = info == null ? null : info.getFilter(ConnectionFilter.SCHEMA_FILTER);
		String name = filter == null ? null : getSchemaName(filter);
		for (Object s : db.getSchemas()) {
			if (((Schema) s).getName().equals(name)) {
				return (Schema) s;
			}
		}
		return null;
	}

	/** The one schema name a "LIKE 'NAME'" filter without wildcards selects, or null. */
	public static String getSchemaName(ConnectionFilter filter) {
		String p = filter.getPattern();
		if (!ConnectionFilter.OPERATOR_LIKE.equals(filter.getOperator()) || p == null || p.length() < 3 || p.indexOf('%') >= 0) {
			return null;
		}
		return p.substring(1, p.length() - 1);
	}

	/** Whether the schema editor may change the named schema: any named schema but the system ones. */
	public static boolean canEditSchema(String schemaName) {
		return schemaName != null && !schemaName.isEmpty() && !SYSTEM_SCHEMAS.contains(schemaName.toUpperCase());
	}
}
