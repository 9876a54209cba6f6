package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * DBaaS Instance Delete handler.
 *
 * Sends the delete instance request to the service and then refreshes the
 * service list until the service is gone
 *
 */
public class DBaasDeleteInstanceActionHandler extends CloudViewActionHandler
{
    @Text( "Deleting {0}..." )
    private static LocalizableText deletingText;

    @Text( "Cannot delete Oracle Database Cloud Service" )
    private static LocalizableText cannotDeleteTitle;

    @Text( "Delete Oracle Database Cloud Service" )
    private static LocalizableText deleteText;

    @Text( "Are you sure you want to delete the service {0}? All data in it will be erased!" )
    private static LocalizableText confirmationDeleteMsg;

    static
    {
        LocalizableText.init( DBaasDeleteInstanceActionHandler.class );
    }

    /**
     * One listener is kept per handler so repeated enablement checks attach the same instance
     * instead of creating a new one each time.
     */
    private Listener statusListener;

    /**
     * Sets the enabled based on the evaluation context We add a listener to the
     * DBaaS instance for its status, once this is 'available' then we can
     * decide to enable/disable the command handling
     */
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

                // only allow DB admins to delete instances
                if( !DBaasNewInstanceActionHandler.isDBAdmin( dbService.connection() ) )
                {
                    setBaseEnabled( false );
                    return;
                }

                final DBaasProperties dbProps = dbService.properties();
                if( statusListener == null )
                {
                    // When the status properties change, enablement is re-evaluated so the command
                    // turns on once a settled status arrives.
                    statusListener = new FilteredListener<RemoteData.ContentEvent>()
                    {
                        @Override
                        protected void handleTypedEvent( RemoteData.ContentEvent event )
                        {
                            DBaasProperties dbProps = (DBaasProperties) event.data();
                            updateEnablement( dbProps );
                        }
                    };
                }
                dbProps.attach( statusListener );

                // If the status is not yet known or is transient, control falls through to the
                // disable below; the listener may enable it later.
                if( updateEnablement( dbProps ) )
                {
                    return;
                }
            }
        }

        setBaseEnabled( false );
    }

    /**
     * Handles the Delete DBService notification by asynchronously firing the
     * delete service request
     */
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {
        ISelection selection = HandlerUtil.getCurrentSelection( event );

        if( selection instanceof IStructuredSelection )
        {
            StructuredSelection ts = (StructuredSelection) selection;

            if( ts.getFirstElement() instanceof DBaasServiceDesc )
            {
                DBaasServiceDesc dbService = (DBaasServiceDesc) ts.getFirstElement();

                // Deletion erases all data, so nothing is done unless the user confirms.
                boolean delete = MessageDialog.openConfirm( Display.getDefault().getActiveShell(), deleteText.text(),
                    confirmationDeleteMsg.format( dbService.getName() ) );

                if( delete )
                {
                    // Close any open SqlScheme Editors for this service
                    // name
                    DBaasInstanceOpActionHandler.closeSqlSchemaEditor( dbService, false );
                    // Also deactivate the DBaaS in Data Tools
                    DBaasDTPUtils.deactivateDBaaS( dbService );

                    // Start the job that deletes the DBaaS service
                    DeleteDBaasJob deleteJob = new DeleteDBaasJob( dbService );
                    deleteJob.schedule();
                }
            }
        }

        return null;
    }

    /**
     * Job to delete the DBaas service, returns when the job is cancelled or
     * when the service no longer appears in the list of services. This is run
     * asynchronously by the Eclipse Jobs framework/support
     *
     */
    public static class DeleteDBaasJob
        extends Job
    {
        /**
         * Written by the listener on whichever thread fires the event and read by the polling loop
         * in run(); starts true so the loop waits until a fetched list shows the service gone.
         */
        volatile boolean exist = true;
        DBaasServiceDesc dbService = null;
        Listener serviceListener = null;

        public DeleteDBaasJob( DBaasServiceDesc dbService )
        {
            super( deleteText.text() );

            // Mark this job as a user job, which means a progress dialog will be
            // displayed.
            setUser( true );

            // Set the system flag appropriately.
            setSystem( false );

            // Set the job's priority.
            setPriority( Job.LONG );

            this.dbService = dbService;
        }

        @Override
        protected IStatus run( IProgressMonitor monitor )
        {
            monitor.beginTask( deletingText.format( dbService.getName() ), IProgressMonitor.UNKNOWN );

            final CloudConnection cloudConn = dbService.connection();
            final CloudServices cloudServices = cloudConn.services();

            // Listener to check if the service still exists
            serviceListener = new FilteredListener<RemoteData.ContentEvent>()
            {
                @Override
                protected void handleTypedEvent( RemoteData.ContentEvent event )
                {
                    // This local shadows the outer cloudServices; both refer to the service list
                    // delivered with the event.
                    final CloudServices cloudServices = (CloudServices) event.data();
                    if( cloudServices.available() )
                    {
                        final List<CloudService> services = cloudServices.content();

                        // check if the service has 'disappeared' from the list of services; the
                        // flag is set once the whole list is scanned
                        boolean listed = false;
                        for( CloudService serviceObj : services )
                        {
                            // Matching is by name only, so a new service reusing the name would
                            // keep exist true.
                            if( serviceObj instanceof DBaasServiceDesc
                                && ( (DBaasServiceDesc) serviceObj ).getName().equals( dbService.getName() ) )
                            {
                                listed = true;
                                break;
                            }
                        }
                        exist = listed;
                        if( !exist )
                        {
                            // service has goneaway, now we can dispose of this object
                            cloudServices.detach( serviceListener );
                            // The service descriptor is disposed only once it no longer appears in
                            // the fetched list.
                            dbService.dispose();
                        }

                    }
                }
            };

            try
            {
                // Also deactivate the database in Data Tools
                DBaasDTPUtils.deactivateDBaaS( dbService );

                // Send the rest API to delete the cloud service
                DBaasRestServices.deleteDBaasInstance( cloudConn.profile(), dbService.getName(), dbService.getRestUrl() );
                // Add a listener to check the services list
                cloudServices.attach( serviceListener );
                // Now reload the list of services, so we can see the 'deletion'
                cloudServices.clear();
                cloudServices.fetch( true );

                boolean removed = false;
                // The check runs before each sleep, so a removal already seen ends the loop
                // without waiting; otherwise each further check comes 2 minutes later, on the
                // list fetched again.
                do
                {
                    // Poll for the service still exists
                    if( !exist )
                    {
                        removed = true;
                        break;
                    }

                    // Wait before checking again
                    try
                    {
                        // An interrupt is only printed and the loop continues; it ends only on
                        // removal or a cancel from the monitor.
                        TimeUnit.MINUTES.sleep( 2 );
                    }
                    catch( InterruptedException e )
                    {
                        e.printStackTrace();
                    }
                    // fetched in this thread, so the next check sees the present list
                    cloudServices.fetch( false, null );
                }
                while( !monitor.isCanceled() );

                if( !removed )
                {
                    // There was a cancel, so remove the listener and return
                    cloudServices.detach( serviceListener );
                    return Status.CANCEL_STATUS;
                }
            }
            catch( Exception e )
            {
                return new Status( IStatus.ERROR, "oracle.eclipse.tools.cloud.dbaas.ui", -1, "Error deleting database instance",
                    e );
            }

            // clean up and say we are done
            cloudServices.detach( serviceListener );
            monitor.done();

            return Status.OK_STATUS;
        }
    }// End of DeleteDBaasJob
 
    /**
     * Enables the command handler when the status is known and is not
     * Terminating, In Progress or Maintenance
     * @param dbProps the properties of the DBaaS instance
     * @return true if the handler was enabled
     */
    private boolean updateEnablement( DBaasProperties dbProps )
    {
        // Enable the command handler only for a settled status
        if( dbProps.available() )
        {
            String status = dbProps.content().status();
            if( status != null )
            {
                // These three status strings count as unsettled; any other non-null status enables
                // delete.
                if( !status.equals( "Terminating" ) && !status.equals( "In Progress" ) && !status.equals("Maintenance")){
                    setBaseEnabled( true );
                    return true;
                }
            }
        }
        return false;
    }//End of updateEnablement

}
