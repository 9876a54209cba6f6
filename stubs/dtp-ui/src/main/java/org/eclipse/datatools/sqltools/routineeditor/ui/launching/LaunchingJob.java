// Stand-in for DTP's routine LaunchingJob: runs the routine on a new connection of its profile, passing NULL for each
// parameter (CALL p(..) for a procedure, SELECT f(..) FROM DUAL for a function); the outcome, or why it could not
// run, goes into the results view under its name.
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
import org.eclipse.datatools.sqltools.data.internal.core.common.Output;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute.QueryOutputHelper;
import org.eclipse.datatools.sqltools.result.OperationCommand;

public class LaunchingJob extends Job {
	private final ProcIdentifier proc;

	public LaunchingJob(ProcIdentifier proc, String mode) {
		super(mode + ' ' + proc);
		this.proc = proc;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try (Connection c = SQLToolsUtil.open(proc.getProfileName())) {
			if (proc.getType() == ProcIdentifier.TYPE_TRIGGER) {
				throw new SQLException("A trigger runs when its table changes; it cannot be run by itself"); //$NON-NLS-1$
			}
			String name = proc.getName();
			int dot = name.indexOf('.');
			boolean udf = proc.getType() == ProcIdentifier.TYPE_UDF;
			StringBuilder sql = new StringBuilder(udf ? "SELECT \"" : "CALL \"").append((proc.getSchemaName() + '.' + name).replace(".", "\".\"")).append("\"("); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			try (ResultSet r = c.getMetaData().getProcedureColumns(dot < 0 ? null : name.substring(0, dot), proc.getSchemaName(), name.substring(dot + 1), null)) {
				for (String sep = ""; r.next();) { //$NON-NLS-1$
					int kind = r.getInt("COLUMN_TYPE"); //$NON-NLS-1$
					if (kind != DatabaseMetaData.procedureColumnReturn && kind != DatabaseMetaData.procedureColumnResult) {
						sql.append(sep).append("NULL"); //$NON-NLS-1$
						sep = ", "; //$NON-NLS-1$
					}
				}
			}
			QueryOutputHelper q = new QueryOutputHelper(sql.append(udf ? ") FROM DUAL" : ")").toString(), c, proc.getProfileName(), proc.getDatabaseName()); //$NON-NLS-1$ //$NON-NLS-2$
			q.setObjectName(proc.toString());
			q.runQuery();
		} catch (SQLException e) {
			SQLToolsUtil.report(OperationCommand.ACTION_EXECUTE, proc.toString(), out -> {
				out.write(e.toString());
				return Output.STATUS_FAILED;
			});
		}
		return Status.OK_STATUS;
	}
}
