// Stand-in for the DBaaS helpers around DTP: one generic JDBC connection profile per service (vendor Oracle, so
// that DTP's Oracle definition and the Oracle catalog apply), its connection, and deactivation of a service.
package oracle.eclipse.tools.cloud.db;

import java.io.File;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.ConnectionProfileException;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.connectivity.drivers.jdbc.IJDBCDriverDefinitionConstants;

public class DBaasDTPUtils {
	private static final String PROVIDER = "org.eclipse.datatools.connectivity.db.generic.connectionProfile"; //$NON-NLS-1$
	private static final String FILTERS = "org.eclipse.datatools.connectivity.sqm.filterSettings"; //$NON-NLS-1$

	/** The DTP connection profile of a service is named after its cloud connection and the service. */
	public static String getDTPConnectionProfileName(DBaasServiceDesc service) {
		return service.connection().profile().getName().content() + " - " + service.getName(); //$NON-NLS-1$
	}

	/**
	 * Connects the service's profile, made or updated from the service's settings and details first unless it is
	 * connected; the schema filter of the settings goes to the profile when the profile is new or its user changed.
	 */
	public static IConnectionProfile connect(DBaasServiceDesc service) throws ConnectionProfileException {
		IDBaasInstanceConfig cfg = service.getDbaasConfig();
		ProfileManager profiles = ProfileManager.getInstance();
		IConnectionProfile profile = profiles.getProfileByName(getDTPConnectionProfileName(service));
		if (profile != null && profile.getConnectionState() == IConnectionProfile.CONNECTED_STATE) {
			return profile;
		}
		String descriptor = service.getConnectDescriptor();
		String user = cfg.getUserName().content();
		Properties p = new Properties();
		p.setProperty(IJDBCDriverDefinitionConstants.DRIVER_CLASS_PROP_ID, "oracle.jdbc.OracleDriver"); //$NON-NLS-1$
		p.setProperty(IJDBCDriverDefinitionConstants.URL_PROP_ID, "jdbc:oracle:thin:@//" + service.getPublicIP() + ':' //$NON-NLS-1$
				+ service.getPort() + descriptor.substring(descriptor.indexOf('/')));
		p.setProperty(IJDBCDriverDefinitionConstants.USERNAME_PROP_ID, user);
		p.setProperty(IJDBCDriverDefinitionConstants.PASSWORD_PROP_ID, cfg.getPassword().content());
		p.setProperty(IJDBCDriverDefinitionConstants.DATABASE_NAME_PROP_ID, service.getName());
		p.setProperty(IJDBCDriverDefinitionConstants.DATABASE_VENDOR_PROP_ID, "Oracle"); //$NON-NLS-1$
		// the newest Oracle definition DTP serves (the service's own version is that of getVersion())
		p.setProperty(IJDBCDriverDefinitionConstants.DATABASE_VERSION_PROP_ID, "11"); //$NON-NLS-1$
		p.setProperty("org.eclipse.datatools.connectivity.db.savePWD", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		p.setProperty("jarList", jar("oracle.jdbc.standin") + File.pathSeparatorChar + jar("com.h2database")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		p.setProperty("oracle.eclipse.tools.database.isDbaasConnection", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean newUser = profile == null || !user.equals(profile.getBaseProperties().getProperty(IJDBCDriverDefinitionConstants.USERNAME_PROP_ID));
		if (profile == null) {
			profile = profiles.createProfile(getDTPConnectionProfileName(service), service.getName(), PROVIDER, p);
		} else {
			profile.setBaseProperties(p);
		}
		if (newUser) {
			Properties filter = new Properties();
			String predicate = cfg.getSchemaFilter().content();
			if (predicate != null) {
				filter.setProperty("DatatoolsSchemaFilterPredicate", predicate); //$NON-NLS-1$
			}
			profile.setProperties(FILTERS, filter);
		}
		profile.connectWithoutJob();
		if (profile.getConnectionState() != IConnectionProfile.CONNECTED_STATE) {
			Throwable e = profile.getManagedConnection("java.sql.Connection").getConnection().getConnectException(); //$NON-NLS-1$
			throw new ConnectionProfileException("Cannot connect to " + service.getName(), e); //$NON-NLS-1$
		}
		return profile;
	}

	/** The jar file of an installed bundle, for the JDBC driver's class path. */
	private static String jar(String bundle) {
		return FileLocator.getBundleFileLocation(Platform.getBundle(bundle)).map(File::getAbsolutePath).orElseThrow();
	}

	public static void deactivateDBaaS(DBaasServiceDesc service) {
		deactivateDBaaS(service, false);
	}

	/**
	 * Disconnects the service's profile and forgets its database, which the next expansion or refresh fetches again with
	 * the stored credentials; with reconnect, the profile connects again from the current settings (as after a change
	 * of how the database is reached). Whether the service is activated is left to the credential wizard and page.
	 */
	public static void deactivateDBaaS(DBaasServiceDesc service, boolean reconnect) {
		IConnectionProfile profile = service.getOracleDatabase().getConnectionProfile();
		service.getOracleDatabase().clear();
		if (profile != null) {
			profile.disconnect();
		}
		if (reconnect) {
			try {
				connect(service);
			} catch (ConnectionProfileException e) {
				Platform.getLog(DBaasDTPUtils.class).error(e.getMessage(), e);
			}
		}
	}
}
