// Stand-in for the descriptor of one DBaaS service of a cloud connection: its stored settings, its remote
// details and its database.
package oracle.eclipse.tools.cloud.db;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.common.CloudService;

import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.datatools.connectivity.IConnectionProfile;

public class DBaasServiceDesc extends PlatformObject implements CloudService {

	private final CloudConnection connection;
	private final String name;
	private final DBaasProperties properties = new DBaasProperties(this);
	private DBaasOracleDatabase database;
	// activated: the service's database may be browsed (in memory; off after the credential wizard was cancelled)
	private volatile boolean activated = true;
	private volatile boolean reconnecting;

	public DBaasServiceDesc(CloudConnection connection, String name) {
		this.connection = connection;
		this.name = name;
	}

	public CloudConnection connection() {
		return connection;
	}

	public String getName() {
		return name;
	}

	public String getRestUrl() {
		return connection.getDBaasRestUrl();
	}

	public DBaasProperties properties() {
		return properties;
	}

	public synchronized DBaasOracleDatabase getOracleDatabase() {
		if (database == null) {
			database = new DBaasOracleDatabase(this);
		}
		return database;
	}

	/** The stored settings of this service in its connection's profile, added there when missing. */
	public synchronized IDBaasInstanceConfig getDbaasConfig() {
		for (IDBaasInstanceConfig cfg : connection.profile().getDbaasInstances()) {
			if (name.equals(cfg.getServiceName().content())) {
				return cfg;
			}
		}
		final IDBaasInstanceConfig cfg = connection.profile().getDbaasInstances().insert();
		cfg.setServiceName(name);
		return cfg;
	}

	public boolean isActivated() {
		return activated;
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	public boolean isConnected() {
		if (!activated || reconnecting) {
			return false;
		}
		final IConnectionProfile profile = getOracleDatabase().getConnectionProfile();
		return profile != null && profile.getConnectionState() == IConnectionProfile.CONNECTED_STATE;
	}

	public boolean isTerminating() {
		return properties.available() && "Terminating".equals(properties.content().status()); //$NON-NLS-1$
	}

	/** The remote details, fetched in the caller's thread when not available yet; null when that fails. */
	private DatabaseProperties details() {
		if (!properties.available()) {
			properties.fetch(false);
		}
		return properties.content();
	}

	public String getPublicIP() {
		final DatabaseProperties p = details();
		return p == null ? null : p.publicIP();
	}

	public String getPort() {
		final DatabaseProperties p = details();
		return p == null ? null : p.listenerPort();
	}

	public String getConnectDescriptor() {
		final DatabaseProperties p = details();
		return p == null ? null : p.connectDescriptor();
	}

	public String getVersion() {
		final DatabaseProperties p = details();
		return p == null ? null : p.version();
	}

	public String getUser() {
		return getDbaasConfig().getUserName().content();
	}

	public String getPassword() {
		return getDbaasConfig().getPassword().content();
	}

	public void dispose() {
		properties.dispose();
		synchronized (this) {
			if (database != null) {
				database.dispose();
			}
		}
	}

	@Override
	public <T> T getAdapter(Class<T> type) {
		return type.isInstance(this) ? type.cast(this) : super.getAdapter(type);
	}

	@Override
	public String toString() {
		return name;
	}
}
