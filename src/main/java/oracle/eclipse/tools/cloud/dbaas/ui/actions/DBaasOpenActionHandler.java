package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.ui.actions.ObjectListAction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/***
 * 
 * Handler for "-Database Explorer" action.
 * Note that this action is for objects selected from the DbaaS Database object, not for cloud profile.
 *
 */
public class DBaasOpenActionHandler extends CloudViewActionHandler
{	
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		CloudProfileView cloudView = findCloudProfileView();
		
		/* Perform action on non-folder objects */
		if ( selection instanceof IStructuredSelection )
		{
			// The action is created lazily and then reused for every later invocation, keeping the
			// view from the first call.
			if ( objectListAction == null )
				objectListAction = new ObjectListAction(cloudView);

			// Both false flags are passed through to processSelection unchanged on every call.
			objectListAction.processSelection((IStructuredSelection)selection, false, false);
		}

		return null;
	}
	
	private ObjectListAction objectListAction = null;
}
