// Stand-in for the database tools' Purge action: removes an object from the recycle bin for good (PURGE).
package oracle.eclipse.tools.database.ui.actions;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;

import org.eclipse.ui.navigator.CommonViewer;

public class PurgeAction {

	public static void purge(CommonViewer viewer, OracleRecycleBinObject object) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
