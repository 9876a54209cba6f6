// Stand-in for DTP's LoadDataWizard: reads a delimited file into the table with the served LoadData in one
// transaction, which is rolled back when any row fails; reports into the results view.
package org.eclipse.datatools.sqltools.data.internal.ui.load;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.data.internal.core.common.Output;
import org.eclipse.datatools.sqltools.data.internal.core.load.LoadData;
import org.eclipse.datatools.sqltools.internal.DataFilePage;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;

public class LoadDataWizard extends Wizard {
	private final Table table;
	private final DataFilePage page = new DataFilePage("Load data from a file", SWT.OPEN); //$NON-NLS-1$

	public LoadDataWizard(Table table) {
		this.table = table;
		setWindowTitle("Load Data"); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		LoadData load = new LoadData(table, page.getFile());
		load.setDelims(page.getDelimiter(), "\""); //$NON-NLS-1$
		load.setReplace(false);
		SQLToolsUtil.report(OperationCommand.ACTION_LOAD, "Load data: " + table.getName(), out -> { //$NON-NLS-1$
			Connection c = ((ICatalogObject) table).getConnection();
			try {
				boolean auto = c.getAutoCommit();
				c.setAutoCommit(false);
				try {
					int status = load.doLoad(out);
					if (status == Output.STATUS_SUCCEEDED) {
						c.commit();
						return status;
					}
					c.rollback();
					out.write("Nothing was loaded."); //$NON-NLS-1$
					return Output.STATUS_FAILED;
				} finally {
					c.setAutoCommit(auto);
				}
			} catch (SQLException e) {
				out.write(e.toString());
				return Output.STATUS_FAILED;
			}
		});
		return true;
	}
}
