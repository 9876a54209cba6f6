// Stand-in for DTP's LoadDataWizard: reads a delimited file into the table with the served LoadData, in one
// transaction that is rolled back when any row is bad (a value its column cannot take, a wrong value count, a
// failed insert); reports into the results view.
package org.eclipse.datatools.sqltools.data.internal.ui.load;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.data.internal.core.common.Output;
import org.eclipse.datatools.sqltools.data.internal.core.common.data.DataDeserializer;
import org.eclipse.datatools.sqltools.data.internal.core.load.DataFileTokenizer;
import org.eclipse.datatools.sqltools.data.internal.core.load.DataFormatException;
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
		LoadData load = new CheckedLoad(table, page.getFile());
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

	// The served loader stores a value its column type cannot parse as NULL; this rejects such a row instead, and
	// reads an unquoted NULL (as extracted) as NULL for every column type.
	private static class CheckedLoad extends LoadData {
		private int[] types;
		private int row;

		CheckedLoad(Table table, String file) {
			super(table, file);
		}

		@Override
		protected String parseUnquotedString(DataFileTokenizer tokenizer) throws IOException {
			String s = super.parseUnquotedString(tokenizer);
			return "NULL".equals(s) ? null : s; //$NON-NLS-1$
		}

		@Override
		protected Vector parseRow(DataFileTokenizer tokenizer) throws Exception {
			Vector<?> values = super.parseRow(tokenizer);
			if (types == null) {
				try (Statement s = ((ICatalogObject) table).getConnection().createStatement();
						ResultSet r = s.executeQuery("SELECT * FROM " + getFullyQualifiedName() + " WHERE 1 = 0")) { //$NON-NLS-1$ //$NON-NLS-2$
					ResultSetMetaData m = r.getMetaData();
					types = new int[m.getColumnCount()];
					for (int i = 0; i < types.length; i++) {
						types[i] = m.getColumnType(i + 1);
					}
				}
			}
			row++;
			for (int i = 0; i < values.size() && i < types.length; i++) {
				if (values.get(i) != null && DataDeserializer.deserialize((String) values.get(i), types[i]) == null) {
					throw new DataFormatException("Row " + row + ": bad value " + values.get(i)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return values;
		}
	}
}
