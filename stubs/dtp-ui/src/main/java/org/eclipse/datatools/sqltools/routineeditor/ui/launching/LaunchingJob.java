// Stand-in for DTP's routine LaunchingJob: when created (on the UI thread) asks for the values of the routine's IN and
// IN OUT parameters in a dialog (none if it has none; Cancel runs nothing), then runs the routine on a new connection of
// its profile with them bound (blank is NULL, as is each OUT parameter): CALL p(..) for a procedure, SELECT f(..) FROM
// DUAL for a function; the outcome, or why it could not run, goes into the results view under its name.
package org.eclipse.datatools.sqltools.routineeditor.ui.launching;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.datatools.sqltools.data.internal.core.common.Output;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.internal.tabledataeditor.query.execute.QueryOutputHelper;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LaunchingJob extends Job {
	private final ProcIdentifier proc;
	/** The value of each parameter in turn; null when the dialog was cancelled. */
	private List<String> values = new ArrayList<>();
	private SQLException error;

	public LaunchingJob(ProcIdentifier proc, String mode) {
		super(mode + ' ' + proc);
		this.proc = proc;
		String name = proc.getName();
		int dot = name.indexOf('.');
		List<String> labels = new ArrayList<>();
		try (Connection c = SQLToolsUtil.open(proc.getProfileName());
				ResultSet r = c.getMetaData().getProcedureColumns(dot < 0 ? null : name.substring(0, dot), proc.getSchemaName(), name.substring(dot + 1), null)) {
			while (r.next()) {
				int kind = r.getInt("COLUMN_TYPE"); //$NON-NLS-1$
				if (kind != DatabaseMetaData.procedureColumnReturn && kind != DatabaseMetaData.procedureColumnResult) {
					values.add(null);
					labels.add(kind == DatabaseMetaData.procedureColumnOut ? null : r.getString("COLUMN_NAME") + " (" + r.getString("TYPE_NAME") + ')'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
		} catch (SQLException e) {
			error = e;
		}
		if (labels.stream().anyMatch(l -> l != null) && new ValuesDialog(labels).open() != Dialog.OK) {
			values = null;
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if (values == null) {
			return Status.CANCEL_STATUS;
		}
		try (Connection c = SQLToolsUtil.open(proc.getProfileName())) {
			if (error != null) {
				throw error;
			}
			if (proc.getType() == ProcIdentifier.TYPE_TRIGGER) {
				throw new SQLException("A trigger runs when its table changes; it cannot be run by itself"); //$NON-NLS-1$
			}
			boolean udf = proc.getType() == ProcIdentifier.TYPE_UDF;
			String sql = (udf ? "SELECT \"" : "CALL \"") + (proc.getSchemaName() + '.' + proc.getName()).replace(".", "\".\"") + "\"(" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
					+ String.join(", ", Collections.nCopies(values.size(), "?")) + (udf ? ") FROM DUAL" : ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			QueryOutputHelper q = new QueryOutputHelper(sql, c, proc.getProfileName(), proc.getDatabaseName());
			q.setObjectName(proc.toString());
			q.setParameterValues(values);
			q.runQuery();
		} catch (SQLException e) {
			SQLToolsUtil.report(OperationCommand.ACTION_EXECUTE, proc.toString(), out -> {
				out.write(e.toString());
				return Output.STATUS_FAILED;
			});
		}
		return Status.OK_STATUS;
	}

	/** A label and a field for each IN and IN OUT parameter (the labels of OUT parameters are null). */
	private class ValuesDialog extends Dialog {
		private final List<String> labels;
		private final List<Text> fields = new ArrayList<>();

		ValuesDialog(List<String> labels) {
			super(Display.getCurrent().getActiveShell());
			this.labels = labels;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Parameters of " + proc); //$NON-NLS-1$
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			((GridLayout) area.getLayout()).numColumns = 2;
			for (String label : labels) {
				if (label != null) {
					new Label(area, SWT.NONE).setText(label);
					Text field = new Text(area, SWT.BORDER);
					field.setLayoutData(new GridData(200, SWT.DEFAULT));
					fields.add(field);
				}
			}
			return area;
		}

		@Override
		protected void okPressed() {
			for (int i = 0, f = 0; i < labels.size(); i++) {
				if (labels.get(i) != null) {
					String value = fields.get(f++).getText();
					values.set(i, value.isEmpty() ? null : value);
				}
			}
			super.okPressed();
		}
	}
}
