/*
 * Enables the command only when the first selected element is a CloudConnection whose profile has
 * a DBaaS admin flag of true. When run, it opens the new database instance wizard for that
 * connection in a dialog on the active shell. setEnabled reads the selection from the evaluation
 * context and execute reads it from the event, so both repeat the same type checks. A static
 * helper forces every remote data item adapted from a connection to be cleared and fetched again.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.dbaas.ui.NewDBInstanceWizard;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;
import oracle.eclipse.tools.weblogic.fetch.RemoteDataSet;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISources;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 *
 * Handler for menu action to create a new DBaaS service
 *
 */
public class DBaasNewInstanceActionHandler extends CloudViewActionHandler
{
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
     */
    @Override
    public void setEnabled(Object ctxt) 
    {
        IEvaluationContext context = (IEvaluationContext)ctxt;
        // An empty selection, a non-structured selection or a missing variable all fail the
        // instanceof test and end in the disabling call at the bottom.
        Object selection = context.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
        if (selection instanceof IStructuredSelection)
        {
            StructuredSelection ts = (StructuredSelection)selection;
            if (ts.getFirstElement() instanceof CloudConnection)
            {
                CloudConnection connection = (CloudConnection)ts.getFirstElement();
                // Only this path enables the command, and the early return keeps the final call
                // from undoing it.
                if (isDBAdmin(connection))
                {
                    setBaseEnabled(true);
                    return;
                }
            }
        }
        
        // This is reached for every rejected case, so a selection change to a non-admin connection
        // or to some other node disables the command again.
        setBaseEnabled(false);
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
    public Object execute(ExecutionEvent event) throws ExecutionException 
    {
        // Admin rights are not checked again here, so execute relies on setEnabled having run for
        // the same selection.
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection instanceof IStructuredSelection)
        {
            StructuredSelection ts = (StructuredSelection)selection;
            if (ts.getFirstElement() instanceof CloudConnection)
            {
            	CloudConnection connection = (CloudConnection)ts.getFirstElement();
            	
                NewDBInstanceWizard wzd = new NewDBInstanceWizard(connection);
                WizardDialog dlg = new WizardDialog(Display.getDefault().getActiveShell(), wzd);
                // open blocks until the wizard closes; its return code is ignored and the handler
                // returns null either way.
                dlg.open();
            }
        }
        return null;
	}
    
    /**
     * Boolean.TRUE.equals treats null content and Boolean.FALSE alike, so only an explicit true
     * grants admin status.
     */
    protected static boolean isDBAdmin(CloudConnection cc)
    {
    	// An admin flag with no content yet counts as no admin right.
    	return Boolean.TRUE.equals(cc.profile().isDbaasAdmin().content());
    }
    
    protected static void refreshConnection(CloudConnection cc)
    {
        // The connection is adapted to a RemoteDataSet, and every item in that set is cleared and
        // then fetched again.
        RemoteDataSet setOfData = Platform.getAdapterManager().getAdapter(cc, RemoteDataSet.class);
        if (!setOfData.isEmpty())
        {
            // A set of exactly one item is reached through its iterator, and a larger set is
            // looped over; both branches do the same clear-then-fetch.
            if (setOfData.size() != 1)
            {
                for (RemoteData<?> data : setOfData)
                {
                    //make sure the data will be re-fetched
                    data.clear();
                    data.fetch(true);
                }
            }
            else
            {
                RemoteData<?> data = setOfData.iterator().next();
                
                //make sure the data will be re-fetched
                data.clear();
                data.fetch(true);
            }
        }
    }
}
