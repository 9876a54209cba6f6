/*
 * Opens the create new table wizard on the current selection. When the dialog ends with OK, it
 * re-fetches table lists shown in the cloud profile view so the new table can show up. If the
 * selected item is a schema, every table folder currently expanded in the viewer is re-fetched. If
 * it is a table folder, only that folder is re-fetched. Any other selection gets no refresh.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.DBaasOracleTableFolder;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.wizards.CreateNewTableWizard;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Handler to create a new table
 * 
 */
public class DBaasNewTableActionHandler extends CloudViewActionHandler
{
	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		
		CreateNewTableWizard newTableWiz = new CreateNewTableWizard();
        // The selection is cast to IStructuredSelection without a type check, so this handler
        // expects to be invoked with a structured selection.
        newTableWiz.init(PlatformUI.getWorkbench(), (IStructuredSelection)selection);
        WizardDialog dialog = new WizardDialog(Display.getCurrent().getActiveShell(),newTableWiz);
        // create builds the dialog's shell and pages before open, which blocks until the wizard
        // closes and returns the button code.
        dialog.create();
        int returnCode = dialog.open();

		// Cancelling the wizard leaves the view untouched.
		if ( returnCode == Dialog.OK )
		{
			CloudProfileView cloudView = findCloudProfileView();
			CommonViewer viewer = cloudView.getCommonViewer();

			StructuredSelection ss = (StructuredSelection)selection;
	        Object item = ss.getFirstElement();

	        if ( item instanceof OracleSchema )
	        {
				// No parent check is made, so an expanded table folder under any schema is
				// re-fetched, not only those under the selected schema.
				Object[] expandedNodes = viewer.getExpandedElements();
				
				for ( Object obj : expandedNodes )
				{
					if ( obj instanceof DBaasOracleTableFolder )
					{
						DBaasOracleTableFolder folder = (DBaasOracleTableFolder)obj;
						folder.getOracleTables().fetch(false, null);
					}
				}
	        }
	        else if ( item instanceof DBaasOracleTableFolder )
			{
				DBaasOracleTableFolder folder = (DBaasOracleTableFolder)item;
				folder.getOracleTables().fetch(false, null);
			}
		}

		return null;
	}
}
