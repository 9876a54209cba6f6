// Stand-in for the database tools' Compile action: recompiles the selected view, trigger, procedure, function or package.
package oracle.eclipse.tools.database.ui.actions;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.navigator.CommonViewer;

public class CompileAction {

	public static class CompileData {
		private final OracleObject oracleObject;
		private final Object parentNode;

		public CompileData(CommonViewer viewer, StructuredSelection selection) {
			Object item = selection.getFirstElement();
			oracleObject = item instanceof OracleObject ? (OracleObject) item : null;
			parentNode = item == null ? null : ActionUtils.getParent(viewer, item);
		}

		public OracleObject getOracleObject() {
			return oracleObject;
		}

		public Object getParentNode() {
			return parentNode;
		}
	}

	public static void run(CompileData data) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
