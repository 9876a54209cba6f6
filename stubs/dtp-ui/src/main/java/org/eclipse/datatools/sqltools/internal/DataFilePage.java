// Page of the extract and load data wizard stand-ins: the data file and its column delimiter.
package org.eclipse.datatools.sqltools.internal;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DataFilePage extends WizardPage {
	private static final String[] DELIMS = { ",", ";", "|", "\t" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private final int style;
	private Text file;
	private Combo delim;

	/** style is SWT.SAVE for a file to write, SWT.OPEN for one to read. */
	public DataFilePage(String title, int style) {
		super("file", title, null); //$NON-NLS-1$
		this.style = style;
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(3, false));
		new Label(c, SWT.NONE).setText("File:"); //$NON-NLS-1$
		file = new Text(c, SWT.BORDER);
		file.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		file.addModifyListener(e -> setPageComplete(!file.getText().isBlank()));
		Button browse = new Button(c, SWT.PUSH);
		browse.setText("Browse..."); //$NON-NLS-1$
		browse.addListener(SWT.Selection, e -> {
			String f = new FileDialog(getShell(), style).open();
			if (f != null) {
				file.setText(f);
			}
		});
		new Label(c, SWT.NONE).setText("Column delimiter:"); //$NON-NLS-1$
		delim = new Combo(c, SWT.READ_ONLY);
		delim.setItems("Comma", "Semicolon", "Vertical bar", "Tab"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		delim.select(0);
		setControl(c);
	}

	public String getFile() {
		return file.getText().trim();
	}

	public String getDelimiter() {
		return DELIMS[delim.getSelectionIndex()];
	}
}
