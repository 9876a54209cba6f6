/*
 * Wizard that edits a copy of a DBaaS service's instance configuration and, on finish, writes it
 * back to the service and persists it. The constructor seeds the copy from the service's stored
 * config, then sets the SSH and host fields. It picks a local SSH port one above the highest
 * already used by any DBaaS instance in any cloud connection. Finishing also stores a schema
 * filter built from the user name.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.TreeSet;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.sapphire.modeling.ProgressMonitor;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.forms.swt.SapphireWizard;

public class DBCredentialWizard extends SapphireWizard<IDBaasInstanceConfig>
{

    private static final int DEFAULT_SSH_PORT = 1521;
    private DBaasServiceDesc dbService = null;

    public DBCredentialWizard( final DBaasServiceDesc dbService )
    {
        super( IDBaasInstanceConfig.TYPE,
               DefinitionLoader.sdef( DBCredentialWizard.class ).wizard( "DBCredentialWizard" ) ); //$NON-NLS-1$

        this.dbService = dbService;
        // element() is the wizard's own model instance; the form edits it, and the service's
        // config changes only in performFinish.
        final IDBaasInstanceConfig dbCredentials = element();
        dbCredentials.copy( dbService.getDbaasConfig() );

        final int localSshPort = getLocalSshPort();
        dbCredentials.setLocalSshPort( localSshPort );
        dbCredentials.setSshPort( DEFAULT_SSH_PORT );
        dbCredentials.setAdminHost( dbService.getPublicIP() );
        dbCredentials.setSshUser( "oracle" ); //$NON-NLS-1$
        dbCredentials.setOracleDatabase( dbService.getOracleDatabase() );
    }

    private int getLocalSshPort()
    {
        // Gathers every local SSH port already set on any DBaaS instance of every connection's
        // profile. The TreeSet sorts them and drops duplicates, so last() is the highest. With
        // ports 1522 and 1525 in use the result is 1526; with none it is DEFAULT_SSH_PORT.
        final TreeSet< Integer > localSshPorts = new TreeSet< Integer >();
        for( CloudConnection connection : OracleCloudTools.connections() )
        {
            final ICloudProfile profile = connection.profile();
            for( IDBaasInstanceConfig dbaasCfg : profile.getDbaasInstances() )
            {
                if( !dbaasCfg.getLocalSshPort().empty() )
                {
                    localSshPorts.add( dbaasCfg.getLocalSshPort().content() );
                }
            }
        }
        if( localSshPorts.size() == 0 )
        {
            return DEFAULT_SSH_PORT;
        }
        else
        {
            return localSshPorts.last() + 1;
        }
    }

    @Override
    protected Status performFinish( final ProgressMonitor monitor )
    {
        final Status sts = super.performFinish( monitor );

        // The edited copy goes back into the service's config only when the base finish succeeded.
        if( sts.ok() )
        {
            final IDBaasInstanceConfig cfg = dbService.getDbaasConfig();
            cfg.copy( element() );

            try
            {
                OracleCloudTools.saveDbaasConfigg( cfg );
                // Uppercases the user name, so a user named scott gives LIKE 'SCOTT'. It is set
                // after saveDbaasConfigg and kept by the resource save that follows.
                final String schemaFilter = "LIKE '" + cfg.getUserName().content().toUpperCase() + "'";
                cfg.setSchemaFilter( schemaFilter );
                cfg.resource().save();
            }
            catch( ResourceStoreException e )
            {
                // A failed save is logged and returned as an error status in place of the base
                // result.
                CloudPlugin.log( e );
                return Status.createErrorStatus( e );
            }
        }

        return sts;
    }
}
