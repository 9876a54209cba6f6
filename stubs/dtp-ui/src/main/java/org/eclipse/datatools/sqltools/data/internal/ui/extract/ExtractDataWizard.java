// Stand-in for DTP's ExtractDataWizard: asks for an output file and delimiter and writes the table's rows there
// with the served ExtractData, reporting into the results view.
package org.eclipse.datatools.sqltools.data.internal.ui.extract;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.data.internal.core.extract.ExtractData;
import org.eclipse.datatools.sqltools.internal.DataFilePage;
import org.eclipse.datatools.sqltools.internal.SQLToolsUtil;
import org.eclipse.datatools.sqltools.result.OperationCommand;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;

public class ExtractDataWizard extends Wizard {
	private final Table table;
	private final DataFilePage page = new DataFilePage("Extract data to a file", SWT.SAVE); //$NON-NLS-1$

	public ExtractDataWizard(Table table) {
		this.table = table;
		setWindowTitle("Extract Data"); //$NON-NLS-1$
		addPage(page);
	}

	@Override
	public boolean performFinish() {
		ExtractData extract = new ExtractData(table, page.getFile());
		extract.setDelims(page.getDelimiter(), "\""); //$NON-NLS-1$
		SQLToolsUtil.report(OperationCommand.ACTION_EXTRACT, "Extract data: " + table.getName(), extract::doExtract); //$NON-NLS-1$
		return true;
	}
}
