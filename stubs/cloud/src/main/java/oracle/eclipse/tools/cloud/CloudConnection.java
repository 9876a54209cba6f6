// Stand-in for the cloud tools' CloudConnection: one stored cloud connection (an ICloudProfile) and its services.
package oracle.eclipse.tools.cloud;

import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.weblogic.fetch.RemoteDataSet;

import org.eclipse.core.runtime.IAdapterFactory;

public class CloudConnection {

	private final ICloudProfile profile;
	private final String name;
	private final CloudServices services;

	CloudConnection(ICloudProfile profile, String name) {
		this.profile = profile;
		this.name = name;
		services = new CloudServices(this);
	}

	public ICloudProfile profile() {
		return profile;
	}

	public CloudServices services() {
		return services;
	}

	public String getDBaasRestUrl() {
		return profile.getRestUrl().content();
	}

	@Override
	public String toString() {
		return name;
	}

	/** Adapts a connection to the RemoteDataSet of its service list (registered in plugin.xml). */
	public static final class RemoteDataAdapter implements IAdapterFactory {

		@Override
		public <T> T getAdapter(Object adaptable, Class<T> type) {
			return adaptable instanceof CloudConnection c && type == RemoteDataSet.class ? type.cast(new RemoteDataSet(c.services)) : null;
		}

		@Override
		public Class<?>[] getAdapterList() {
			return new Class<?>[] { RemoteDataSet.class };
		}
	}
}
