// Stand-in for the database tools' New Table wizard: creates a table in the selected schema.
package oracle.eclipse.tools.database.ui.wizards;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CreateNewTableWizard extends Wizard implements INewWizard {
	private IStructuredSelection selection;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}

	@Override
	public void addPages() {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}

	@Override
	public boolean performFinish() {
		throw new UnsupportedOperationException("[db-actions]"); //$NON-NLS-1$
	}
}
