// Stand-in for the database tools' Purge action: removes an object from the recycle bin for good (PURGE).
package oracle.eclipse.tools.database.ui.actions;

import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.ui.navigator.CommonViewer;

public class PurgeAction {

	public static void purge(CommonViewer viewer, OracleRecycleBinObject object) {
		OracleSchema schema = Ddl.schema(viewer, object);
		Ddl.run(schema.getConnection(), List.of("PURGE TABLE " + Ddl.name(object, schema))); //$NON-NLS-1$
	}
}
