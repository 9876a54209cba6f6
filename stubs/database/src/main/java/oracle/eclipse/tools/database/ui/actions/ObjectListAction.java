// Stand-in for the database tools' Open action: shows the selected catalog objects in the read-only object editor.
package oracle.eclipse.tools.database.ui.actions;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.sqltools.internal.ObjectEditorInput;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.navigator.CommonNavigator;

public class ObjectListAction {
	private final CommonNavigator view;

	public ObjectListAction(CommonNavigator view) {
		this.view = view;
	}

	/** Opens each selected object in the object editor, which is read-only whatever edit says; the first in the one open before unless newEditor, the others each in one of their own. */
	public void processSelection(IStructuredSelection selection, boolean edit, boolean newEditor) {
		IWorkbenchPage page = view.getSite().getPage();
		for (Object o : selection.toList()) {
			ObjectEditorInput input = new ObjectEditorInput(o) {
				@Override
				public String getName() {
					return ((SQLObject) o).getName();
				}

				@Override
				public String getToolTipText() {
					return getName();
				}

				@Override
				public <T> T getAdapter(Class<T> adapter) {
					return adapter.isInstance(o) ? adapter.cast(o) : null;
				}
			};
			IEditorReference[] open = page.findEditors(null, ObjectEditor.ID, IWorkbenchPage.MATCH_ID);
			try {
				if (newEditor || open.length == 0) {
					page.openEditor(input, ObjectEditor.ID);
				} else {
					page.reuseEditor((IReusableEditor) open[0].getEditor(true), input);
					page.activate(open[0].getPart(true));
				}
			} catch (PartInitException e) {
				throw new IllegalStateException(e);
			}
			newEditor = true;
		}
	}
}
