/*
 * Enables the command only while the first selected element is an activated DBaaS service whose
 * fetched properties report the status "Running". A listener attached to those properties re-runs
 * that check whenever new content arrives. Executing opens an empty SQL scrapbook editor. The
 * editor is bound to the selected service's database connection profile when one is found, and
 * otherwise to the scrapbook's default connection info. It is named with the lowest "SQL Scrapbook
 * N" that no open editor in the active page already uses.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.sqltools.editor.core.connection.ISQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.internal.sqlscrapbook.util.SQLFileUtil;
import org.eclipse.datatools.sqltools.sql.util.ModelUtil;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorConnectionInfo;
import org.eclipse.datatools.sqltools.sqleditor.SQLEditorStorageEditorInput;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/***
 * 
 * Handler for "SQL Scrapbook" action.
 *
 */
public class DBaasOpenScrapbookHandler extends CloudViewActionHandler
{
    /**
     * Created lazily and shared by every later setEnabled call; its handler can only enable the
     * command, never disable it.
     */
    private Listener statusListener;
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
     */
    @Override
    public void setEnabled(Object ctxt) 
    {
        IEvaluationContext context = (IEvaluationContext)ctxt;
        Object selection = context.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
        if (selection instanceof IStructuredSelection)
        {
            StructuredSelection ts = (StructuredSelection)selection;
            if (ts.getFirstElement() instanceof DBaasServiceDesc)
            {
                DBaasServiceDesc dbService = (DBaasServiceDesc)ts.getFirstElement();
                // A service that is not activated falls through to the disabling call.
                if (dbService.isActivated())
                {
                	DBaasProperties dbProps = dbService.properties();
                	if (statusListener == null) 
                	{
                	    statusListener = new FilteredListener<RemoteData.ContentEvent>() 
                		{                            
                		    @Override
                		    protected void handleTypedEvent(RemoteData.ContentEvent event) 
                		    {
                		    	DBaasProperties dbProps =  (DBaasProperties)event.data();
                		    	updateEnablement(dbProps);
                		    }
                		};
                	}
                	// The listener is attached before the check, so properties that are not yet
                	// available can still enable the command once a later fetch reports Running.
                	dbProps.attach(statusListener);
                	// updateEnablement never disables; when it returns false, control falls
                	// through to setBaseEnabled(false).
                	if (updateEnablement(dbProps))
                		return;
                }
            }
        }
        
        // Reached for an empty selection, a non-service element, an inactive service, or a status
        // other than Running.
        setBaseEnabled(false);
    }

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		Object connectionInfo = null;
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		if (selection instanceof IStructuredSelection) 
		{
			IStructuredSelection ts = (IStructuredSelection)selection;
			// An empty or multiple selection opens nothing.
			if (ts.size() == 1)
			{
				Object obj = ts.getFirstElement();
				OracleDatabase db = null;
				if (obj instanceof DBaasServiceDesc) 
				{
					// The database content can be null before it has been fetched; that case falls
					// back to the default connection info below.
					db = ((DBaasServiceDesc)obj).getOracleDatabase().content();
					if (db != null)
					{
						IConnectionProfile profile = ModelUtil.getConnectionProfile(db);
						// The connection info pairs the DTP profile name with the database name.
						if(profile != null)
							connectionInfo = new SQLEditorConnectionInfo(null,profile.getName(),db.getName());
					}
				}
				// A selection that is not a service, or one without a database or profile, uses
				// the scrapbook's default connection.
				if(connectionInfo == null)
					connectionInfo = SQLFileUtil.getDefaultConnectionInfo();
				String scrap = "";
				SQLEditorStorageEditorInput editorStorageEditorInput = new SQLEditorStorageEditorInput("", scrap);
				editorStorageEditorInput.setConnectionInfo((ISQLEditorConnectionInfo) connectionInfo);
				IWorkbenchWindow window = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow();
				IEditorReference[] editors = window.getActivePage()
						.getEditorReferences();
				// Suffixes are tried upward from zero until one is free; for example, if editors
				// "SQL Scrapbook 0" and "SQL Scrapbook 1" are open, the new one is named "SQL
				// Scrapbook 2".
				int suffix = 0;
				List<String> editorNameList = new ArrayList<String>();
				for (int i = 0; i < editors.length; i++) 
				{
					editorNameList.add(editors[i].getName());
				}
				// The loop ends because the name list is finite, so some suffix is always unused.
				for (;;) 
				{
					String name = "SQL Scrapbook " + Integer.toString(suffix);
					if (editorNameList.contains(name)) 
					{
						suffix++;
					} 
					else 
					{
						editorStorageEditorInput.setName(name);
						break;
					}
				}
				try 
				{
					window.getActivePage()
							.openEditor(
									editorStorageEditorInput,
									"org.eclipse.datatools.sqltools.sqlscrapbook.SQLScrapbookEditor");
				} 
				catch (PartInitException e) 
				{
					// An editor that fails to open is only logged, and the user sees no dialog.
					LoggingService.logException(CloudDbaasUiPlugin.getDefault(), e);
				}
			}
		}
		return null;
	}
	
    /**
     * Returns true only when the properties are available and the status equals "Running" exactly,
     * case included; for example, "Stopped" or a null status returns false and leaves the
     * enablement as it was.
     */
    private boolean updateEnablement(DBaasProperties dbProps)
    {
        if (dbProps.available())
        {
             String status = dbProps.content().status();
             if(status != null && status.equals("Running"))
             {
                 setBaseEnabled(true);
                 return true;
             }
        }
        return false;
    }    
}
