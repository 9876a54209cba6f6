/*
 * Gates DBaaS commands on the selected service's state, and provides helpers to find and close the
 * SQL schema editor tied to a service's database. setEnabled enables the handler only when the
 * first selected element is a DBaasServiceDesc whose connection passes
 * DBaasNewInstanceActionHandler.isDBAdmin and whose fetched properties report a usable status. It
 * attaches a listener so that enablement is checked again when the remote properties content
 * arrives. closeSqlSchemaEditor uses findSchemaEditor and refuses to close an editor with unsaved
 * changes when asked to check for them.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.database.ui.schemaedtior.SchemaEditorInput;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract handler for DBaaS actions dependent on a running database instance
 */
public abstract class DBaasInstanceOpActionHandler extends CloudViewActionHandler
{
    /**
     * One listener per handler instance is created lazily, reused, and attached to the current
     * properties object on each setEnabled call.
     */
    private Listener statusListener;

    @Text( "Unsaved changes" )
    private static LocalizableText unsavedTitle;
    
    @Text( "The Sql Schema Editor has unsaved changes." )
    private static LocalizableText unsavedMsg;

    /**
     * This must run before either text is read in closeSqlSchemaEditor.
     */
    static
    {
        LocalizableText.init( DBaasInstanceOpActionHandler.class );
    }

    @Override
    public void setEnabled( Object ctxt )
    {
        IEvaluationContext context = (IEvaluationContext) ctxt;
        Object selection = context.getVariable( "selection" );
        if( selection instanceof IStructuredSelection ) 
        {
          StructuredSelection ts = (StructuredSelection) selection;
          if( ts.getFirstElement() instanceof DBaasServiceDesc ) 
          {
              DBaasServiceDesc dbService = (DBaasServiceDesc) ts.getFirstElement();
              if( DBaasNewInstanceActionHandler.isDBAdmin( dbService.connection() ) )
              {
                  DBaasProperties dbProps = dbService.properties();
                  if( statusListener == null )
                  {
                      // The listener path only ever enables the handler, because updateEnablement
                      // never calls setBaseEnabled(false); disabling happens only in setEnabled.
                      statusListener = 
                          new FilteredListener<RemoteData.ContentEvent>()
                      {
                          @Override
                          protected void handleTypedEvent( final RemoteData.ContentEvent event ) 
                          {
                              DBaasProperties dbProps = (DBaasProperties) event.data();
                              updateEnablement( dbProps );
                          }
                      };
                  }
                  dbProps.attach( statusListener );
                  // If the properties are not yet available, control falls through and the handler
                  // is disabled; the listener enables it later if content arrives with a usable
                  // status.
                  if( updateEnablement( dbProps ) )
                  {
                      return;
                  }
              }
          }
        } 
        
        // This is reached for a wrong selection, a non-admin connection, unavailable properties,
        // or a busy or null status.
        setBaseEnabled( false );
    }
    
    /**
     * Returns true only when it enabled the handler: a null status, "Maintenance", "Terminating"
     * or "In Progress" leave it unchanged, and any other status string enables it.
     */
    protected boolean updateEnablement( DBaasProperties dbProps )
    {
        if( dbProps.available() )
        {
            String status = dbProps.content().status();
            if( status != null &&
                    ! status.equals( "Maintenance" ) &&
                    ! status.equals( "Terminating" ) &&
                    ! status.equals( "In Progress" ) )
            {
                setBaseEnabled( true );
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the first open SqlSchemaEditor whose input's connection profile is the very same
     * object (compared with !=, not equals) as the service database's profile. It returns null
     * when there is no such editor or no active page.
     */
    protected static IEditorReference findSchemaEditor( DBaasServiceDesc dbService )
    {
        IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = null;
        if( workbenchWindow != null )
        {
            page = workbenchWindow.getActivePage();
        }
     
        if (page != null)
        {
            // Check if a Sql Schema Editor for the database is open already
            IEditorReference[] references = page.findEditors
                (null, "SqlSchemaEditor", IWorkbenchPage.MATCH_ID);
            for( IEditorReference ref : references )
            {
                final IEditorInput input;
                try
                {
                    input = ref.getEditorInput();
                    IConnectionProfile serviceProfile = dbService.getOracleDatabase().getConnectionProfile();
                    // The cast assumes every editor with this id has a SchemaEditorInput, as
                    // DBaasEditSchemaHandler opens.
                    IConnectionProfile editorProfile = ((SchemaEditorInput) input).getConnectionProfile();
                    if( serviceProfile != editorProfile )
                    {
                        continue;  // Not for this database
                    }
                    return ref;
                }
                catch( PartInitException pe )
                {
                    // An input that fails to restore is logged, and the loop moves on to the next
                    // editor reference.
                    LoggingService.logException(CloudDbaasUiPlugin.getDefault(), pe);
                }
            }
        }
        return null;
    }
    
    /**
     * Returns false only when an editor exists, is dirty and checkDirty is set, after warning the
     * user. Otherwise it closes any matching editor and returns true. With checkDirty false,
     * unsaved changes are discarded.
     */
    protected static boolean closeSqlSchemaEditor( DBaasServiceDesc dbService, boolean checkDirty )
    {
        IEditorReference editor = findSchemaEditor( dbService );
        if( editor != null && editor.isDirty() && checkDirty )
        {
            MessageDialog.openWarning( Display.getDefault().getActiveShell(), unsavedTitle.text(), unsavedMsg.text() );
            return false;
        }
        
        if( editor != null )
        {
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = null;
            if( workbenchWindow != null )
            {
                page = workbenchWindow.getActivePage();
            }
            if( page != null )
            {
                // getEditor(false) does not restore an editor part that has not been created, and
                // the second false closes it without a save prompt.
                page.closeEditor( editor.getEditor( false ), false );
            }
        }
        return true;
    }
}
