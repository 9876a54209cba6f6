// Stand-in for the DBaaS helpers around DTP: the name of a service's DTP connection profile, and deactivation.
package oracle.eclipse.tools.cloud.db;

public class DBaasDTPUtils {

	/** The DTP connection profile of a service is named after its cloud connection and the service. */
	public static String getDTPConnectionProfileName(DBaasServiceDesc service) {
		return service.connection().profile().getName().content() + " - " + service.getName(); //$NON-NLS-1$
	}

	public static void deactivateDBaaS(DBaasServiceDesc service) {
		throw new UnsupportedOperationException("[database]"); //$NON-NLS-1$
	}

	public static void deactivateDBaaS(DBaasServiceDesc service, boolean keepActivated) {
		throw new UnsupportedOperationException("[database]"); //$NON-NLS-1$
	}
}
