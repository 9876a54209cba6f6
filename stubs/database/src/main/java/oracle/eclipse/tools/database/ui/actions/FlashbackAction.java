// Stand-in for the database tools' Flashback action: restores a dropped table from the recycle bin (FLASHBACK TABLE ... TO BEFORE DROP).
package oracle.eclipse.tools.database.ui.actions;

import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.ui.navigator.CommonViewer;

public class FlashbackAction {

	/** Restores the table and reloads the schema's tables in the catalog. */
	public static void flashbackTable(CommonViewer viewer, OracleRecycleBinObject object) {
		OracleSchema schema = Ddl.schema(viewer, object);
		Ddl.run(schema.getConnection(), List.of("FLASHBACK TABLE " + Ddl.name(object, schema) + " TO BEFORE DROP")); //$NON-NLS-1$ //$NON-NLS-2$
		schema.refresh("TABLE"); //$NON-NLS-1$
	}
}
