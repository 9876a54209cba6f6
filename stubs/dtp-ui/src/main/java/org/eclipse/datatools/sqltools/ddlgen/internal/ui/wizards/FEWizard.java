// Stand-in for DTP's FEWizard (forward engineering): shows the DDL that the DDL generator of the objects' database
// definition (DTP's generic one unless the vendor registers another) produces for them, and saves it to a file.
package org.eclipse.datatools.sqltools.ddlgen.internal.ui.wizards;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.datatools.connectivity.sqm.core.containment.ContainmentServiceImpl;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.connectivity.sqm.internal.core.RDBCorePlugin;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * generate hands all the objects to the DDL generator of the first one whose Database resolves, so
 * if none resolves it gives an empty string. Finish writes the page's text to the trimmed path
 * unless the path is blank; an IOException keeps the wizard open with the error shown on the page.
 */
public class FEWizard extends Wizard {
	private final List<SQLObject> objects;
	private final WizardPage page;
	private Text ddl;
	private Text file;

	public FEWizard(List<SQLObject> objects) {
		this.objects = objects;
		setWindowTitle("Generate DDL"); //$NON-NLS-1$
		addPage(page = new WizardPage("ddl", "DDL of the selected objects", null) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public void createControl(Composite parent) {
				Composite c = new Composite(parent, SWT.NONE);
				c.setLayout(new GridLayout(2, false));
				ddl = new Text(c, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
				GridDataFactory.fillDefaults().grab(true, true).span(2, 1).hint(600, 300).applyTo(ddl);
				ddl.setText(generate(objects));
				new Label(c, SWT.NONE).setText("Save to file:"); //$NON-NLS-1$
				file = new Text(c, SWT.BORDER);
				file.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				setControl(c);
			}
		});
	}

	/** The DDL of the objects, each statement ended, as the wizard shows it. */
	public static String generate(List<SQLObject> objects) {
		StringBuilder sb = new StringBuilder();
		for (SQLObject o : objects) {
			if ((o instanceof ICatalogObject c ? c.getCatalogDatabase() : ContainmentServiceImpl.INSTANCE.getRootElement(o)) instanceof Database db) {
				for (String s : RDBCorePlugin.getDefault().getDatabaseDefinitionRegistry().getDefinition(db).getDDLGenerator()
						.generateDDL(objects.toArray(new SQLObject[0]), new NullProgressMonitor())) {
					sb.append(s).append(";\n\n"); //$NON-NLS-1$
				}
				break;
			}
		}
		return sb.toString();
	}

	@Override
	public boolean performFinish() {
		try {
			if (!file.getText().isBlank()) {
				Files.writeString(Path.of(file.getText().trim()), ddl.getText());
			}
			return true;
		} catch (IOException e) {
			page.setErrorMessage(e.toString());
			return false;
		}
	}
}
