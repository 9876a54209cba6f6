// Stand-in for the common tools' LoggingService: logs an exception to a plug-in's log.
package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.Plugin;

public final class LoggingService {

	private LoggingService() {
	}

	public static void logException(Plugin plugin, Throwable e) {
		plugin.getLog().error(String.valueOf(e.getMessage()), e);
	}
}
