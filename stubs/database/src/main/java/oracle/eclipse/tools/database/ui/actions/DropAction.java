// Stand-in for the database tools' Drop action: confirms and runs DROP statements for the selected catalog objects.
package oracle.eclipse.tools.database.ui.actions;

import java.util.List;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.navigator.CommonViewer;

public class DropAction {

	public static class DropData {
		private List<Object> dropableObjects;
		private List<String> refreshTypes;
		private OracleSchema oracleSchema;
		private ICatalogObject parentObject;
		private List<Object> parentNodes;

		public DropData(CommonViewer viewer, StructuredSelection selection) {
			throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
		}

		public List<Object> getDropableObjects() {
			return dropableObjects;
		}

		public List<String> getRefreshTypes() {
			return refreshTypes;
		}

		public OracleSchema getOracleSchema() {
			return oracleSchema;
		}

		public ICatalogObject getParentObject() {
			return parentObject;
		}

		public List<Object> getParentNodes() {
			return parentNodes;
		}
	}

	public static class DropConfirmDialog extends Dialog {

		public DropConfirmDialog(Shell shell, String title, String message, List<Object> objects) {
			super(shell);
			throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
		}

		public List<String> getSQLStatements() {
			throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
		}
	}

	public static void executeDDL(CommonViewer viewer, String profileName, DropData data, List<String> statements) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
