// Stand-in for the cloud tools' registry of stored cloud connections: one ICloudProfile XML file per connection in
// the directory named by the system property oracle.eclipse.tools.cloud.profiles, read once.
package oracle.eclipse.tools.cloud;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.eclipse.tools.cloud.db.IDBaasInstanceConfig;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.sapphire.modeling.ResourceStoreException;

public final class OracleCloudTools {

	private static List<CloudConnection> connections;

	private OracleCloudTools() {
	}

	public static synchronized List<CloudConnection> connections() {
		if (connections == null) {
			connections = new ArrayList<>();
			final String dir = System.getProperty("oracle.eclipse.tools.cloud.profiles"); //$NON-NLS-1$
			final File[] files = dir == null ? null : new File(dir).listFiles((d, n) -> n.endsWith(".xml")); //$NON-NLS-1$
			if (files != null) {
				Arrays.sort(files);
				for (File f : files) {
					try {
						final ICloudProfile profile = ICloudProfile.TYPE.instantiate(f);
						final String name = profile.getName().content();
						connections.add(new CloudConnection(profile, name != null ? name : f.getName().replaceFirst("\\.xml$", ""))); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (ResourceStoreException e) {
						CloudPlugin.log(e);
					}
				}
			}
		}
		return connections;
	}

	/** Saves the file of the profile that holds the config. */
	public static void saveDbaasConfigg(IDBaasInstanceConfig config) throws ResourceStoreException {
		config.resource().save();
	}
}
