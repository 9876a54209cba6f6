// Stand-in for the database tools' Data Source Explorer helpers: the routine identifier of a procedure, function,
// trigger or package member (named PACKAGE.MEMBER), with its connection profile, database and schema.
package oracle.eclipse.tools.database.ui.util;

import java.sql.SQLException;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePackageObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.modelbase.db.OraPackageFunc;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.sqm.core.connection.ConnectionInfo;
import org.eclipse.datatools.connectivity.sqm.core.connection.DatabaseConnectionRegistry;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.routines.UserDefinedFunction;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;

public class DSEUtil {

	public static ProcIdentifier getProcIdentifier(SQLObject object) {
		Schema schema = null;
		String name = object == null ? null : object.getName();
		int type = object instanceof Trigger ? ProcIdentifier.TYPE_TRIGGER
				: object instanceof UserDefinedFunction || object instanceof OraPackageFunc ? ProcIdentifier.TYPE_UDF : ProcIdentifier.TYPE_SP;
		if (object instanceof Routine r) {
			schema = r.getSchema();
		} else if (object instanceof Trigger t) {
			schema = t.getSchema();
		} else if (object instanceof OraclePackageObject member) {
			// a member knows its database only: find the package that declares it
			for (Object s : member.getCatalogDatabase().getSchemas()) {
				try {
					for (OraclePackage p : ((OracleSchema) s).getObjects("PACKAGE", OraclePackage.class)) { //$NON-NLS-1$
						if (p.getSpecification().getDeclarations().contains(member) || p.hasPackageBody() && p.getBody().getDeclarations().contains(member)) {
							schema = (Schema) s;
							name = p.getName() + '.' + name;
						}
					}
				} catch (SQLException e) {
					Platform.getLog(DSEUtil.class).warn(e.toString());
				}
			}
		}
		if (schema == null) {
			return null;
		}
		Database db = ((ICatalogObject) schema).getCatalogDatabase();
		ConnectionInfo info = DatabaseConnectionRegistry.getConnectionForDatabase(db);
		return new ProcIdentifier(info == null ? null : info.getConnectionProfile().getName(), db.getName(), schema.getName(), name, type);
	}
}
