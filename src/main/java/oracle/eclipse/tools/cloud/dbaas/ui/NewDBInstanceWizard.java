/*
 * Collects the settings for a new Oracle Database Cloud Service instance in a wizard, then creates
 * the instance and waits for it in a background job. performFinish lets the base wizard finish
 * first, then copies the wizard's model into a fresh NewDBaasInstance and schedules a NewDBaasJob
 * with it. The job sends the create request, then refetches the connection's service list until an
 * entry with the new service name appears. From then on it refetches that service's properties
 * until their status reads "Running". Two listeners pass these results to the job's polling loop
 * through shared fields.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.CloudServices;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasRestServices;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DatabaseProperties;
import oracle.eclipse.tools.cloud.db.NewDBaasInstance;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.sapphire.LocalizableText;
import org.eclipse.sapphire.Text;
import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.forms.swt.SapphireWizard;

public class NewDBInstanceWizard extends SapphireWizard<NewDBaasInstance> {
	@Text("Create Oracle Database Cloud Service")
	static private LocalizableText createText;
	@Text("Creating {0}...")
	static private LocalizableText creatingText;
  
	private CloudConnection cloudConn;
	
	static {
    LocalizableText.init(NewDBInstanceWizard.class);
  }
	  
	public NewDBInstanceWizard ( CloudConnection cloudConn )
	{
		// The wizard layout is the "NewDBInstanceWizard" definition, loaded from the sdef file
		// that sits next to DBCredentialWizard.
		super(NewDBaasInstance.TYPE, DefinitionLoader.sdef(DBCredentialWizard.class).wizard("NewDBInstanceWizard"));
		this.cloudConn = cloudConn;
	}
		
  @Override
  protected Status performFinish(ProgressMonitor monitor) 
  {
  	// The instance is created only when the base finish succeeds; a failing status is returned
  	// unchanged.
  	Status sts = super.performFinish( monitor );
  	if ( sts.ok() )
  	{
  		try
      {
      	// The job gets its own copy of the model, separate from the wizard's element, because it
      	// reads the copy on a background thread after the wizard has closed.
      	NewDBaasInstance dbaasCopy = NewDBaasInstance.TYPE.instantiate();
      	dbaasCopy.copy(this.element());
        final NewDBaasJob newJob = new NewDBaasJob(cloudConn, dbaasCopy);
        newJob.schedule();
      }
      catch(Exception e)
      {
        CloudPlugin.log( e );
        return Status.createErrorStatus( e );
      }
  	}
	  
  	return sts;
  }
  
  public static class NewDBaasJob extends Job
  {
  	private CloudConnection cloudConn;
  	private NewDBaasInstance newInstance;
  	
  	/**
  	 * Both flags are written by listener callbacks and read by the polling loop in run, hence
  	 * volatile.
  	 */
  	volatile boolean found = false;
  	volatile boolean isRunning = false;
  	DBaasServiceDesc dbService = null;
  	Listener serviceListener = null;
  	
  	Listener statusListener;
  	String serviceName;
  	
    public NewDBaasJob ( CloudConnection connection, NewDBaasInstance newInstance )
    {
      super(createText.text());
      
      setUser(true);
      setSystem(false);
      setPriority(Job.LONG);
      
      this.cloudConn = connection;
      this.newInstance = newInstance;
      // The name is read once here; the service listener matches list entries against it.
      this.serviceName = newInstance.getServiceName().content();
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor)
    {
      // The total work is UNKNOWN because provisioning time cannot be predicted.
      monitor.beginTask(creatingText.format(newInstance.getServiceName().content()), IProgressMonitor.UNKNOWN);
      
      final CloudServices cloudServices = cloudConn.services();
      
      statusListener = new FilteredListener<RemoteData.ContentEvent>()
			{
				@Override
				protected void handleTypedEvent( RemoteData.ContentEvent event )
				{
					final DBaasProperties dbProps = (DBaasProperties) event.data();
					if ( dbProps.available() )
					{
						final DatabaseProperties dbPropsObj = dbProps.content();
						final String status = dbPropsObj.status();
						if ( status != null && status.equals( "Running" ) )
						{
							isRunning = true;
						}
					}
				}
			};
		
      serviceListener = new FilteredListener<RemoteData.ContentEvent>()
			{
				@Override
				protected void handleTypedEvent( RemoteData.ContentEvent event )
				{
					final CloudServices services = (CloudServices) event.data();
					
					// Once the service has been found, later list events are ignored.
					if ( !found && services.available() )
					{
						final List<CloudService> serviceList = services.content();
						
						for ( CloudService serviceObj : serviceList )
						{
							if ( serviceObj instanceof DBaasServiceDesc && ((DBaasServiceDesc)serviceObj).getName().equals( serviceName ) )
							{
								found = true;
								dbService = (DBaasServiceDesc) serviceObj;
								break;
							}
						}
						if ( found )
						{
							// The list listener removes itself once the service is found, and the
							// status listener takes over on that service's properties.
							services.detach( serviceListener );
							final DBaasProperties dbProps = dbService.properties();
							dbProps.attach( statusListener );
						}
					}
				}
			};		
      
      try
      {
        // create instance
        DBaasRestServices.createDBaasInstance(cloudConn.profile(), newInstance, cloudConn.getDBaasRestUrl());
        
        // The listener is attached before clear and fetch, so the first content event after the
        // reload is not missed.
        cloudServices.attach( serviceListener );
				cloudServices.clear();
				cloudServices.fetch( true );
		
        // The loop ends only on a "Running" status or on cancel; each round waits two minutes, then
        // fetches the new service's status (or the list, until the service is in it) again, so a
        // cancel can take up to two minutes to be noticed.
        while ( !isRunning )
        {
			try
          {
            TimeUnit.MINUTES.sleep(2);
          }
          catch (InterruptedException e)
          {
            // An interrupt is printed and ignored, and polling goes on.
            e.printStackTrace();
          }
          // Until the service is found, the whole list is refetched; after that, only that
          // service's properties are.
          if ( dbService != null )
          {
              dbService.properties().fetch( false, null );
          }
          else
          {
              cloudServices.fetch( false, null );
          }
			if ( monitor.isCanceled() )
			{
				cloudServices.detach( serviceListener );
                if ( dbService!= null )
                {
                    dbService.properties().detach( statusListener );
                }
				return org.eclipse.core.runtime.Status.CANCEL_STATUS;
			}
        }
      }
      catch (Exception e)
      {
    	// A failure in the create request or in polling returns an ERROR status that wraps the
    	// exception.
    	return new org.eclipse.core.runtime.Status(IStatus.ERROR, "oracle.eclipse.tools.cloud.dbaas.ui", -1, "Error creating database instance", e);
      }

      // On the normal exit, both listeners are detached, so further fetches no longer reach this
      // job.
      cloudServices.detach( serviceListener );
      if ( dbService!= null )
      {
          dbService.properties().detach( statusListener );
      }
      monitor.done();
      
      return org.eclipse.core.runtime.Status.OK_STATUS;
    }
  	
  }
}
