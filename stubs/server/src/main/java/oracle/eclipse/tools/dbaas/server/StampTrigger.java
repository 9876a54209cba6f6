// Stand-in for an Oracle row trigger of the sample schema: an H2 trigger that writes the time of the
// change into the last column of the new row, if there is one.
package oracle.eclipse.tools.dbaas.server;

import java.sql.Connection;
import java.time.LocalDateTime;

import org.h2.api.Trigger;

public class StampTrigger implements Trigger {

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) {
		if (newRow != null) {
			newRow[newRow.length - 1] = LocalDateTime.now();
		}
	}
}
