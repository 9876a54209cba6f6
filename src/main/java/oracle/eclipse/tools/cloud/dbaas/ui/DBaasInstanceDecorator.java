/*
 * Adds a status suffix to the labels of database service nodes and keeps those labels current as
 * remote service data arrives. decorate attaches one shared content listener to each service's
 * properties. It then either requests the data or, once the data is available, reads the status.
 * When content arrives, the listener posts a refresh of that service in the cloud profile view
 * onto the UI thread. That refresh makes the viewer call decorate again, this time with the data
 * in hand.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DatabaseProperties;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.weblogic.fetch.RemoteData;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.sapphire.FilteredListener;
import org.eclipse.sapphire.Listener;
import org.eclipse.swt.widgets.Display;

public class DBaasInstanceDecorator implements ILightweightLabelDecorator
{
    /**
     * Created on the first decorate call and reused for every service afterwards; it finds the
     * changed service from the event data rather than from captured state.
     */
    private Listener statusListener;

    public void addListener( ILabelProviderListener listener )
    {
        // only required for clients of label provider to track updates to the label
    }

    @Override
    public void dispose()
    {
        // no operation
    }

    public boolean isLabelProperty( Object element, String property )
    {
        // Returning true makes viewers re-decorate an element whenever any of its properties
        // changes.
        return true;
    }

    public void removeListener( ILabelProviderListener listener)
    {
    	// only required for clients of label provider to track updates to the label
    }

    @Override
    public void decorate( Object element, IDecoration decoration )
    {
        if( element instanceof DBaasServiceDesc)
        {
            final DBaasServiceDesc dbaas = (DBaasServiceDesc) element;
            final DBaasProperties serviceProps = dbaas.properties();

            if (statusListener == null)
            {
                statusListener = new FilteredListener<RemoteData.ContentEvent>()
                {
                    @Override
                    protected void handleTypedEvent( RemoteData.ContentEvent event )
                    {
                        DBaasProperties serviceProps = (DBaasProperties) event.data();
                        DBaasServiceDesc dbaas = serviceProps.dbaasService();
                        refreshViewer( dbaas );
                    }
                };
            }

            // Attached before the fetch below, so content delivered in answer to that request
            // reaches the listener and triggers a refresh.
            serviceProps.attach(statusListener);

            // Request the remote data if it is not available yet
            if (! serviceProps.available() )
            {
                serviceProps.fetch( true );
            }
            else
            {
                DatabaseProperties dbProps = serviceProps.content();
                String status = dbProps.status();

                // A missing status or "Running" leaves the label unchanged; a status such as
                // Stopped yields the suffix " [Stopped]".
                if (status != null && ! status.equals("Running") )
                {
                    decoration.addSuffix(" [" + status + "]");
                }
            }
        }

    }

	private void refreshViewer( final DBaasServiceDesc dbaas )
	{
		// asyncExec runs the view lookup and refresh on the display thread, whatever thread raised
		// the content event; if the active perspective has no cloud profile view, nothing is
		// refreshed.
		Display.getDefault().asyncExec( new Runnable()
		{
			public void run()
			{
				CloudProfileView cloudView = CloudProfileView.getFromActivePerspective();

		        if (cloudView != null)
		        {
		            cloudView.refresh( dbaas );
		        }
			}
		} );
	}
}
