// Stand-in for DTP's routine LaunchingJob: calls the stored routine on a new connection of its profile, passing
// NULL for each parameter, and puts the outcome into the results view under the routine's name.
package org.eclipse.datatools.sqltools.routineeditor.ui.launching;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute.QueryOutputHelper;

public class LaunchingJob extends Job {
	private final ProcIdentifier proc;

	public LaunchingJob(ProcIdentifier proc, String mode) {
		super(mode + ' ' + proc);
		this.proc = proc;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (proc.getType() == ProcIdentifier.TYPE_TRIGGER) {
			return Status.error("A trigger runs when its table changes; it cannot be run by itself: " + proc); //$NON-NLS-1$
		}
		try (Connection c = SQLToolsUtil.open(proc.getProfileName())) {
			StringBuilder sql = new StringBuilder("{call \"").append((proc.getSchemaName() + '.' + proc.getName()).replace(".", "\".\"")).append("\"("); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			try (ResultSet r = c.getMetaData().getProcedureColumns(null, proc.getSchemaName(), proc.getName(), null)) {
				for (String sep = ""; r.next();) { //$NON-NLS-1$
					int kind = r.getInt("COLUMN_TYPE"); //$NON-NLS-1$
					if (kind != DatabaseMetaData.procedureColumnReturn && kind != DatabaseMetaData.procedureColumnResult) {
						sql.append(sep).append("NULL"); //$NON-NLS-1$
						sep = ", "; //$NON-NLS-1$
					}
				}
			}
			QueryOutputHelper q = new QueryOutputHelper(sql.append(")}").toString(), c, proc.getProfileName(), proc.getDatabaseName()); //$NON-NLS-1$
			q.setObjectName(proc.toString());
			q.runQuery();
			return Status.OK_STATUS;
		} catch (SQLException e) {
			return Status.error(e.getMessage(), e);
		}
	}
}
