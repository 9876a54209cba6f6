// Stand-in for the database tools' Flashback action: restores a dropped table from the recycle bin (FLASHBACK TABLE ... TO BEFORE DROP).
package oracle.eclipse.tools.database.ui.actions;

import oracle.eclipse.tools.database.connectivity.catalog.OracleRecycleBinObject;

import org.eclipse.ui.navigator.CommonViewer;

public class FlashbackAction {

	public static void flashbackTable(CommonViewer viewer, OracleRecycleBinObject object) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
