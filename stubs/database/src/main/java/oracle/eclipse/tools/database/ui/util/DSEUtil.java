// Stand-in for the database tools' Data Source Explorer helpers: the routine identifier of a procedure, function,
// trigger or package member.
package oracle.eclipse.tools.database.ui.util;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;

public class DSEUtil {

	public static ProcIdentifier getProcIdentifier(SQLObject object) {
		throw new UnsupportedOperationException("[sqltools]"); //$NON-NLS-1$
	}
}
