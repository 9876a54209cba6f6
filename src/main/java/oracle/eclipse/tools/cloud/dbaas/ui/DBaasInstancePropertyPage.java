/*
 * Shows a property page for a database service by copying its remote details into a newly created
 * IDBaasDetails model and binding that model to the DBaasInstancePage form. setElement does all of
 * the work. It resolves the service from the selected element and requests the service's data if
 * it is not yet available. It then fills the model through setupWorkingCopy and calls init only
 * after that, so the form opens on values that are already populated.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasProperties;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.DatabaseProperties;
import oracle.eclipse.tools.cloud.db.IDBaasDetails;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.forms.swt.SapphirePropertyPage;

public class DBaasInstancePropertyPage extends SapphirePropertyPage
{
    /**
     * Recreated on every setElement call and filled field by field from the service's database
     * properties.
     */
    private IDBaasDetails workingCopy = null;
    private DBaasServiceDesc dbaas = null;

    @Override
    public void setElement( IAdaptable element )
    {
        super.setElement( element );
        dbaas = element.getAdapter( DBaasServiceDesc.class );
        DBaasProperties serviceProps = dbaas.properties();
        workingCopy = IDBaasDetails.TYPE.instantiate();

        // Data that is already available is reused as is; otherwise a fetch is requested before
        // the copy below reads content().
        if( ! serviceProps.available() )
        {
            serviceProps.fetch( false, null );
        }

        setupWorkingCopy( serviceProps );
        // The form definition is taken from the definition loaded for DBCredentialWizard, under
        // the name DBaasInstancePage.
        init( workingCopy, DefinitionLoader.sdef( DBCredentialWizard.class ).form( "DBaasInstancePage" ) );
    }

    private void setupWorkingCopy( DBaasProperties serviceProps )
    {
        DatabaseProperties dbProps = serviceProps.content();
        workingCopy.setBackupDestination( dbProps.backupDestination() );
        workingCopy.setBillingFrequency( dbProps.billingFrequency() );
        workingCopy.setCloudStorageContainer( dbProps.cloudStorageContainer() );

        String connectorString = dbProps.connectDescriptor();
        String serviceName = dbProps.serviceName();
        String publicIp = dbProps.publicIP();
        // replaceAll treats the service name as a regular expression, and each match is replaced
        // by the public IP: with service name svc and public IP host, every svc in the descriptor
        // becomes host.
        connectorString = connectorString.replaceAll(serviceName, publicIp);

        workingCopy.setConnectDescriptor( connectorString );
        workingCopy.setCreatedBy( dbProps.createdBy() );
        workingCopy.setCreationTime( dbProps.creationTime() );
        workingCopy.setDescription( dbProps.description() );
        workingCopy.setEdition( dbProps.edition() );
        workingCopy.setIdentityDomain( dbProps.identityDomain() );
        workingCopy.setListenerPort( dbProps.listenerPort() );
        workingCopy.setLocation( dbProps.location() );
        workingCopy.setMemory( dbProps.memory() );
        workingCopy.setServiceName( dbProps.serviceName() );
        workingCopy.setNumberOfNodes( dbProps.numNodes() );
        workingCopy.setPublicIp( dbProps.publicIP() );
        workingCopy.setServiceLevel( dbProps.serviceLevel() );
        workingCopy.setServiceName( dbProps.serviceName() );
        workingCopy.setSid( dbProps.sid() );
        workingCopy.setStatus( dbProps.status() );
        workingCopy.setPdbName( dbProps.pdbName() );
        workingCopy.setVersion( dbProps.version() );
    }
}
