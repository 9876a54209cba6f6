/*
 * Purges the first selected recycle bin object through the shared database purge action. It then
 * re-fetches the contents of the recycle bin folder that holds the object, so the view can drop
 * the purged entry. Nothing happens unless the selection is a StructuredSelection and the cloud
 * view's viewer has a tree content provider.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.DBaasRecycleBinFolder;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.ui.actions.ActionUtils;
import oracle.eclipse.tools.database.ui.actions.PurgeAction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Handler to purge a recycle bin object
 * 
 */
public class DBaasPurgeActionHandler extends CloudViewActionHandler {
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands
	 * .ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		CloudProfileView cloudView = findCloudProfileView();
		CommonViewer viewer = cloudView.getCommonViewer();
		IContentProvider contentProvider = cloudView.getCommonViewer().getContentProvider();
		
		// If either test fails, nothing is purged.
		if (selection instanceof StructuredSelection && contentProvider instanceof ITreeContentProvider)
		{
			StructuredSelection ss = (StructuredSelection) selection;
			// Only the first element is purged, even when several are selected.
			Object item = ss.getFirstElement();
			// The parent is resolved from the viewer before the purge, while the item is still in
			// its tree.
			Object parentNode = ActionUtils.getParent(viewer, item);
			
			// The item is cast without a type check, so a selected element that is not a recycle
			// bin object throws ClassCastException here.
			PurgeAction.purge(viewer, (OracleRecycleBinObject)item); 
			
			// A parent other than a recycle bin folder gets no refresh.
			if (parentNode instanceof DBaasRecycleBinFolder) 
			{
			    DBaasRecycleBinFolder recycleFolder = (DBaasRecycleBinFolder) parentNode;
			    recycleFolder.getRecycleBinObjects().fetch(false, null);
			}
		}
	
		return null;
	}
}
