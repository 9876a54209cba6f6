// Stand-in for the database tools' Open action: shows the objects of the selected catalog node as a list.
package oracle.eclipse.tools.database.ui.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.navigator.CommonNavigator;

public class ObjectListAction {
	private final CommonNavigator view;

	public ObjectListAction(CommonNavigator view) {
		this.view = view;
	}

	public void processSelection(IStructuredSelection selection, boolean edit, boolean newEditor) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
