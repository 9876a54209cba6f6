// Helper of the DTP SQL-tool stand-ins: connections of named profiles, and reporting into the served results model.
package org.eclipse.datatools.sqltools.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.function.ToIntFunction;

import org.eclipse.core.runtime.Platform;
import org.eclipse.datatools.connectivity.IConnection;
import org.eclipse.datatools.connectivity.IConnectionProfile;
import org.eclipse.datatools.connectivity.ProfileManager;
import org.eclipse.datatools.sqltools.data.internal.core.common.Output;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.datatools.sqltools.result.ResultsViewAPI;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class SQLToolsUtil {
	/** Opens a new JDBC connection of the named profile; the caller closes it. */
	public static Connection open(String profileName) throws SQLException {
		IConnectionProfile profile = profileName == null ? null : ProfileManager.getInstance().getProfileByName(profileName);
		if (profile == null) {
			throw new SQLException("No connection profile " + profileName); //$NON-NLS-1$
		}
		IConnection c = profile.createConnection("java.sql.Connection"); //$NON-NLS-1$
		if (c == null || c.getRawConnection() == null) {
			throw new SQLException("Cannot connect " + profileName, c == null ? null : c.getConnectException()); //$NON-NLS-1$
		}
		return (Connection) c.getRawConnection();
	}

	/** Runs work, which writes its messages to an Output and returns an Output status, as a new result instance. */
	public static int report(int action, String name, ToIntFunction<Output> work) {
		ResultsViewAPI api = ResultsViewAPI.getInstance();
		OperationCommand cmd = new OperationCommand(action, name, name, null, null);
		api.createNewInstance(cmd, null);
		int status = work.applyAsInt(m -> api.appendPlainMessage(cmd, m));
		api.updateStatus(cmd, status);
		showResults();
		return status;
	}

	public static void showResults() {
		Display.getDefault().asyncExec(() -> {
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("org.eclipse.datatools.sqltools.result.resultView"); //$NON-NLS-1$
			} catch (PartInitException e) {
				Platform.getLog(SQLToolsUtil.class).error(e.getMessage(), e);
			}
		});
	}
}
