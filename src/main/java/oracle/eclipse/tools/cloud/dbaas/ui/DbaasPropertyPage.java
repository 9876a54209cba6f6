package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.Enumeration;
import java.util.Objects;
import java.util.Properties;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.db.DBaasDTPUtils;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.ui.def.DefinitionLoader;
import org.eclipse.sapphire.ui.forms.swt.SapphirePropertyPage;
import org.eclipse.swt.widgets.Display;

/**
 * Property page that edits a copy of the service config and writes it back only when the user
 * confirms.
 */
public class DbaasPropertyPage extends SapphirePropertyPage {
    
    private IDBaasInstanceConfig workingCopy = null;
    protected DBaasServiceDesc dbaas = null;
    
    public DbaasPropertyPage() {
    }
    
    @Override
    public void setElement(IAdaptable element) {
        super.setElement(element);        
        // The element must adapt to a service descriptor; if it does not, the next line throws.
        dbaas = element.getAdapter(DBaasServiceDesc.class);
        IDBaasInstanceConfig cfg = dbaas.getDbaasConfig();
        // Edits go to a separate copy, so cancelling the page leaves the live config untouched.
        workingCopy = IDBaasInstanceConfig.TYPE.instantiate();
        workingCopy.copy(cfg);
        String ip = dbaas.getPublicIP();
        // A known public IP replaces the stored admin host in the copy shown on the page.
        if (ip != null) {
            workingCopy.setAdminHost(ip);
        }
        
        init(workingCopy, DefinitionLoader.sdef( DBCredentialWizard.class ).form( "DBaasPropertyPage" ));
    }

    public boolean performOk() {	    	
    	IDBaasInstanceConfig cfg = dbaas.getDbaasConfig();
    	String oldName = cfg.getUserName().content();
    	String newName = workingCopy.getUserName().content();

    	// Null-safe comparison of the two user names. It counts null to "x" and "x" to null as
    	// changes, but null to null as no change.
    	boolean userNameChange = (oldName == null && newName != null) || (oldName != null && newName == null) || (oldName != null && newName != null && !newName.equals(oldName));
    	// A changed password is stored and reconnects as a changed user name does; alone, it keeps the schema filter.
    	boolean passwordOnly = !userNameChange && !Objects.equals(cfg.getPassword().content(), workingCopy.getPassword().content());
    	userNameChange |= passwordOnly;

    	boolean oldSshFlag = cfg.isSshEnabled().content();
    	boolean newSshFlag = workingCopy.isSshEnabled().content();

    	// Only a credentials change or an SSH toggle needs a reconnect. Other edits are written back
    	// without one.
    	if (userNameChange || (oldSshFlag != newSshFlag)) {
    	    // The reconnecting flag is cleared in the finally block, whether the update works or
    	    // fails.
    	    dbaas.setReconnecting(true);
    		try{
    			final IConnectionProfile dbProf = ProfileManager.getInstance().getProfileByName(DBaasDTPUtils.getDTPConnectionProfileName(dbaas));
    			if(userNameChange){
    			    // When the user changes, the old schema filter is dropped and rebuilt from the
    			    // new name; for user "scott" it becomes "LIKE 'SCOTT'". A password change alone keeps it.
    			    cfg.getSchemaFilter().clear();
    				if(dbProf != null){
    					Properties p = new Properties();
    					String filter="LIKE '"+workingCopy.getUserName().content().toUpperCase()+"'";
    					p.setProperty("DatatoolsSchemaFilterPredicate", filter);
    					if (!passwordOnly)
    						dbProf.setProperties("org.eclipse.datatools.connectivity.sqm.filterSettings", p);


    					// The base properties are copied into a fresh object, and only the user
    					// name and password are changed before they are written back.
    					p = dbProf.getBaseProperties();
    					Properties prop = new Properties();
    					for (Enumeration e = p.keys(); e.hasMoreElements();) {
    						Object key = e.nextElement();
    						prop.put(key,p.get(key));
    					}

    					prop.setProperty("org.eclipse.datatools.connectivity.db.username", workingCopy.getUserName().content());
    					prop.setProperty("org.eclipse.datatools.connectivity.db.password", workingCopy.getPassword().content());

    					dbProf.setBaseProperties(prop);

    					// This waits, blocking, one second at a time, until the profile reports
    					// disconnected. Only then does connect run.
    					dbProf.disconnect(null);

    					// reconnect with the new credentials once the old connection is closed
    					while(dbProf.getConnectionState()!=IConnectionProfile.DISCONNECTED_STATE) {
    					    Thread.sleep(1000);
    					}

    					// connects in this thread; it returns once the attempt has succeeded or failed
    					dbProf.connectWithoutJob();
    				}
    			}else if (oldSshFlag != newSshFlag) {
                    DBaasDTPUtils.deactivateDBaaS(dbaas, true);
    			}
			
    			// The confirmed edits are copied into the live config, then saved, and only after
    			// that does the service get marked activated.
    			cfg.copy(workingCopy);
    			// This assumes the user name is not null after the copy; a null name throws here.
    			String schemaFilter="LIKE '"+cfg.getUserName().content().toUpperCase()+"'";
    			if (!passwordOnly)
    				cfg.setSchemaFilter(schemaFilter);
    			OracleCloudTools.saveDbaasConfigg(cfg);
    			cfg.resource().save();
    			
    			if (!dbaas.isActivated()) {
    				dbaas.setActivated(true);
    			}
    			
    	        // Runs later on the UI thread, once the connection attempt above has ended, and
    	        // refreshes the views.
    	        Display.getDefault().asyncExec(new Runnable(){
    	            @Override
    	            public void run() {
    	                CloudProfileView.updateViews(dbaas);   
    	            }
    	        });
    		} catch(InterruptedException ie){
    			CloudPlugin.log(ie);
    		} catch (ResourceStoreException e) {
    			CloudPlugin.log(e);
    			return false;
    		} finally {
    			dbaas.setReconnecting(false);
    		}

    	} else {
    		// only this page's values: the filter page of the same dialog keeps its own
    		cfg.setAdminHost(workingCopy.getAdminHost().content());
    		cfg.setSshUser(workingCopy.getSshUser().content());
    		cfg.setSshPort(workingCopy.getSshPort().content());
    		cfg.setLocalSshPort(workingCopy.getLocalSshPort().content());
    		try {
    			OracleCloudTools.saveDbaasConfigg(cfg);
    		} catch (ResourceStoreException e) {
    			CloudPlugin.log(e);
    			return false;
    		}
    	}
        return true;
    }
}
