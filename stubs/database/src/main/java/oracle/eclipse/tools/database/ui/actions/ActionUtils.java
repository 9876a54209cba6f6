// Stand-in for the database tools' action helpers: the parent of a node in a navigator tree.
package oracle.eclipse.tools.database.ui.actions;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.navigator.CommonViewer;

public class ActionUtils {

	/** The element of the tree item above the element's item; the content provider's answer if it is not shown. */
	public static Object getParent(CommonViewer viewer, Object element) {
		Widget item = viewer.testFindItem(element);
		if (item instanceof TreeItem) {
			TreeItem parent = ((TreeItem) item).getParentItem();
			return parent == null ? null : parent.getData();
		}
		IContentProvider cp = viewer.getContentProvider();
		return cp instanceof ITreeContentProvider ? ((ITreeContentProvider) cp).getParent(element) : null;
	}
}
