/*
 * Opens the data loading wizard for a single selected table in a wizard dialog parented to the
 * active shell; any other selection returns without doing anything.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.data.internal.ui.load.LoadDataWizard;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;

public class DBaasLoadDataHandler extends CloudViewActionHandler
{
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {
        Table table = null;
        ISelection selection = HandlerUtil.getCurrentSelection( event );
        if( selection instanceof IStructuredSelection )
        {
            IStructuredSelection structuredSelection = (IStructuredSelection) selection;
            if( structuredSelection.size() == 1 )
            {
                Object obj = structuredSelection.getFirstElement();
                if( obj instanceof Table )
                {
                    table = (Table) obj;
                }
            }
        }

        // The table is null when the selection is not structured, has zero or several elements, or
        // its element is not a Table.
        if( table == null )
        {
            return null;
        }

        LoadDataWizard wiz = new LoadDataWizard( table );

        // Display.getCurrent() is only non-null on the UI thread, so this must run there.
        WizardDialog dialog = new WizardDialog( Display.getCurrent().getActiveShell(), wiz );
        // create() builds the dialog before open() shows it, and the dialog's result is ignored
        // because the handler always returns null.
        dialog.create();
        dialog.open();
        return null;
    }
}
