// Stand-in for the database tools' New Table wizard: creates a table with its columns in the selected schema.
package oracle.eclipse.tools.database.ui.wizards;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;

import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CreateNewTableWizard extends Wizard implements INewWizard {
	private static final String[] TYPES = { "VARCHAR2(100)", "NUMBER", "DATE", "TIMESTAMP", "CLOB" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private record Row(Text name, Combo type, Button nullable) {
	}

	private final List<Row> rows = new ArrayList<>();
	private OracleSchema schema;
	private WizardPage page;
	private Text name;

	/** Takes the selected schema, or the schema of the selected table folder. */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		Object item = selection.getFirstElement();
		schema = (OracleSchema) (item instanceof IVirtualNode n ? n.getParent() : item);
		setWindowTitle("New Table"); //$NON-NLS-1$
	}

	@Override
	public void addPages() {
		page = new WizardPage("table") { //$NON-NLS-1$
			@Override
			public void createControl(Composite parent) {
				Composite control = new Composite(parent, SWT.NONE);
				control.setLayout(new GridLayout(2, false));
				new Label(control, SWT.NONE).setText("Table name:"); //$NON-NLS-1$
				name = new Text(control, SWT.BORDER);
				name.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				name.addListener(SWT.Modify, e -> validate());
				new Label(control, SWT.NONE).setText("Columns (name, type, nullable):"); //$NON-NLS-1$
				Button add = new Button(control, SWT.PUSH);
				add.setText("Add Column"); //$NON-NLS-1$
				Composite columns = new Composite(control, SWT.NONE);
				columns.setLayout(new GridLayout(3, false));
				columns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
				add.addListener(SWT.Selection, e -> addRow(columns));
				addRow(columns);
				setControl(control);
				validate();
			}
		};
		page.setTitle("Table in schema " + schema.getName()); //$NON-NLS-1$
		page.setDescription("Name the table and its columns."); //$NON-NLS-1$
		addPage(page);
	}

	private void addRow(Composite columns) {
		Listener validate = e -> validate();
		Text column = new Text(columns, SWT.BORDER);
		column.setLayoutData(new GridData(160, SWT.DEFAULT));
		column.addListener(SWT.Modify, validate);
		Combo type = new Combo(columns, SWT.DROP_DOWN);
		type.setItems(TYPES);
		type.setText(TYPES[0]);
		type.addListener(SWT.Modify, validate);
		Button nullable = new Button(columns, SWT.CHECK);
		nullable.setText("Nullable"); //$NON-NLS-1$
		nullable.setSelection(true);
		rows.add(new Row(column, type, nullable));
		columns.getParent().layout(true, true);
	}

	/** Complete with a table name and at least one column, each named column having a type; a change clears the database's error. */
	private void validate() {
		page.setErrorMessage(null);
		boolean named = false;
		boolean typed = true;
		for (Row row : rows) {
			if (!row.name().getText().isBlank()) {
				named = true;
				typed &= !row.type().getText().isBlank();
			}
		}
		page.setPageComplete(!name.getText().isBlank() && named && typed);
	}

	/** Runs CREATE TABLE; a failure shows the database's error on the page and keeps the wizard open. */
	@Override
	public boolean performFinish() {
		StringJoiner columns = new StringJoiner(", "); //$NON-NLS-1$
		for (Row row : rows) {
			if (!row.name().getText().isBlank()) {
				columns.add(quote(row.name().getText().trim()) + ' ' + row.type().getText().trim() + (row.nullable().getSelection() ? "" : " NOT NULL")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		try (Statement st = schema.getConnection().createStatement()) {
			st.execute("CREATE TABLE " + quote(schema.getName()) + '.' + quote(name.getText().trim()) + " (" + columns + ')'); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (SQLException e) {
			page.setErrorMessage(e.getMessage());
			return false;
		}
		schema.refresh("TABLE"); //$NON-NLS-1$
		return true;
	}

	private static String quote(String identifier) {
		return '"' + identifier.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
