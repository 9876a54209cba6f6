// Stand-in for the cloud tools' plug-in class: logs to the log of this bundle.
package oracle.eclipse.tools.cloud;

import org.eclipse.core.runtime.ILog;

public final class CloudPlugin {

	private CloudPlugin() {
	}

	public static void log(Throwable e) {
		ILog.of(CloudPlugin.class).error(String.valueOf(e.getMessage()), e);
	}
}
