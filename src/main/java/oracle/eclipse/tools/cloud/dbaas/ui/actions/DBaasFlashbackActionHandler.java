/*
 * Restores a dropped object from the recycle bin. The first selected element is handed to
 * FlashbackAction. Then, if its parent in the cloud profile view's tree is a recycle bin folder,
 * that folder's recycle bin object list is fetched again. The parent is resolved before the
 * flashback runs. The work only happens when the viewer has a tree content provider.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.DBaasRecycleBinFolder;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;
import oracle.eclipse.tools.database.ui.actions.ActionUtils;
import oracle.eclipse.tools.database.ui.actions.FlashbackAction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;

public class DBaasFlashbackActionHandler extends CloudViewActionHandler
{
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // The cloud profile view and its viewer are used without a null check, so this handler
        // expects that view to be present.
        CloudProfileView cloudView = findCloudProfileView();
        CommonViewer viewer = cloudView.getCommonViewer();
        IContentProvider contentProvider = cloudView.getCommonViewer().getContentProvider();
       
        if( selection instanceof StructuredSelection && contentProvider instanceof ITreeContentProvider )
        {
            StructuredSelection ss = (StructuredSelection) selection;
            // Only the first element is acted on, even when several are selected.
            Object item = ss.getFirstElement();
            Object parentNode = ActionUtils.getParent(viewer, item );
            // The element is cast without a type check, so the first selected element must be an
            // OracleRecycleBinObject or a ClassCastException is thrown.
            FlashbackAction.flashbackTable( viewer, (OracleRecycleBinObject) item );
            if(parentNode instanceof DBaasRecycleBinFolder ) 
            {
              DBaasRecycleBinFolder recycleFolder = (DBaasRecycleBinFolder) parentNode;
              // The folder's recycle bin object list is fetched again after the flashback.
              recycleFolder.getRecycleBinObjects().fetch( false, null );
            }
        }
        return null;
    }


}
