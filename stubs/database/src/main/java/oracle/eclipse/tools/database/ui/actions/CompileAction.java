// Stand-in for the database tools' Compile action: recompiles the selected view, trigger, procedure, function or package.
package oracle.eclipse.tools.database.ui.actions;

import java.util.List;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.navigator.CommonViewer;

public class CompileAction {

	public static class CompileData {
		private final OracleObject oracleObject;
		private final Object parentNode;
		private final OracleSchema schema;

		public CompileData(CommonViewer viewer, StructuredSelection selection) {
			Object item = selection.getFirstElement();
			oracleObject = item instanceof OracleObject ? (OracleObject) item : null;
			parentNode = item == null ? null : ActionUtils.getParent(viewer, item);
			schema = Ddl.schema(viewer, item);
		}

		public OracleObject getOracleObject() {
			return oracleObject;
		}

		public Object getParentNode() {
			return parentNode;
		}
	}

	/** ALTER type schema.name COMPILE; a failure shows the database's error. */
	public static void run(CompileData data) {
		if (data.oracleObject != null) {
			Ddl.run(data.schema.getConnection(), List.of("ALTER " + Ddl.type(data.oracleObject) + ' ' + Ddl.name(data.oracleObject, data.schema) + " COMPILE")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
