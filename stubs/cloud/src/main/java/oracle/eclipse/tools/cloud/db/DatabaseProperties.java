// Stand-in for the DBaaS instance details: the fields of the REST "view instance" answer.
package oracle.eclipse.tools.cloud.db;

import java.util.Map;

public final class DatabaseProperties {

	private final Map<?, ?> json;

	DatabaseProperties(Map<?, ?> json) {
		this.json = json;
	}

	private String get(String key) {
		final Object v = json.get(key);
		return v == null ? null : v.toString();
	}

	/** The host of a "host:port/service" descriptor. */
	private static String host(String descriptor) {
		return descriptor == null ? null : descriptor.replaceFirst("[:/].*", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String status() {
		return get("status"); //$NON-NLS-1$
	}

	public String serviceName() {
		return get("service_name"); //$NON-NLS-1$
	}

	public String connectDescriptor() {
		return get("connect_descriptor"); //$NON-NLS-1$
	}

	/** The host of connect_descriptor_with_public_ip, else of connect_descriptor. */
	public String publicIP() {
		final String ip = host(get("connect_descriptor_with_public_ip")); //$NON-NLS-1$
		return ip != null ? ip : host(connectDescriptor());
	}

	public String backupDestination() {
		return get("backup_destination"); //$NON-NLS-1$
	}

	public String billingFrequency() {
		return get("subscriptionType"); //$NON-NLS-1$
	}

	public String cloudStorageContainer() {
		return get("cloud_storage_container"); //$NON-NLS-1$
	}

	public String createdBy() {
		return get("created_by"); //$NON-NLS-1$
	}

	public String creationTime() {
		return get("creation_time"); //$NON-NLS-1$
	}

	public String description() {
		return get("description"); //$NON-NLS-1$
	}

	public String edition() {
		return get("edition"); //$NON-NLS-1$
	}

	public String identityDomain() {
		return get("identity_domain"); //$NON-NLS-1$
	}

	public String listenerPort() {
		return get("listenerPort"); //$NON-NLS-1$
	}

	public String location() {
		return get("compute_site_name"); //$NON-NLS-1$
	}

	public String memory() {
		return get("memory"); //$NON-NLS-1$
	}

	public String numNodes() {
		return get("num_nodes"); //$NON-NLS-1$
	}

	public String serviceLevel() {
		return get("level"); //$NON-NLS-1$
	}

	public String sid() {
		return get("sid"); //$NON-NLS-1$
	}

	public String pdbName() {
		return get("pdbName"); //$NON-NLS-1$
	}

	public String version() {
		return get("version"); //$NON-NLS-1$
	}
}
