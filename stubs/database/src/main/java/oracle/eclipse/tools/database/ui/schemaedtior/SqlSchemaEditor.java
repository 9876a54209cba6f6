// Stand-in for the database tools' schema editor (editor id "SqlSchemaEditor"): edits the tables of one schema.
package oracle.eclipse.tools.database.ui.schemaedtior;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class SqlSchemaEditor extends EditorPart {

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	public void setInitialSelection(Table table) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}

	@Override
	public void createPartControl(Composite parent) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}

	@Override
	public void doSaveAs() {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
