/*
 * Opens the table data editor for a single selected table. If a registered table-editor result
 * filter extension matches the table's vendor and uses its own dialog, that dialog is shown first.
 * Cancelling it stops the editor from opening, and the cancel state is stored on the shared
 * registry reader. The editor id comes from getEditorId, which subclasses can override to open a
 * different editor for the same input.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.common.util.logging.LoggingService;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.sqltools.data.internal.core.editor.ITableEditorResultFilter;
import org.eclipse.datatools.sqltools.data.internal.core.editor.TableEditorFilterRegistryReader;
import org.eclipse.datatools.sqltools.data.internal.ui.editor.TableDataEditorInput;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class DBaasEditTableHandler extends CloudViewActionHandler
{
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException 
    {
        Table table = null;
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection instanceof IStructuredSelection) 
        {
          IStructuredSelection structuredSelection = (IStructuredSelection)selection;
          if (structuredSelection.size() == 1) 
          {
              Object obj = structuredSelection.getFirstElement();
              if( obj instanceof Table )
              {
            	  table = (Table) obj;
              }
          }
        }
        // The table stays null when the selection is not structured, has zero or several elements,
        // or is not a Table.
        if (table == null)
        {
        	return null;
        }
        
        // This stays true when there is no matching filter extension or the filter does not use an
        // external dialog, so the editor opens unfiltered.
        boolean keepGoing = true;
        // getInstance returns a shared reader, so the cancel flag set below is visible to any
        // later user of the same reader.
        TableEditorFilterRegistryReader filterReader = TableEditorFilterRegistryReader.getInstance();
        
        if( filterReader.isExtenionFound() && filterReader.isMatchingVendor( table ) )
        {
            ITableEditorResultFilter filterExecutable = filterReader.createTableEditorResultFilterExecutable();
            
            if( filterExecutable.isUseExternalFilterDialog() )
            {
                filterExecutable.setTable( table );
                // The dialog's result decides whether to go on, and the reader records the inverse
                // as its cancelled state.
                keepGoing = filterExecutable.open();
                filterReader.setFilterCanceled( !keepGoing );
            }
        }
        
        if( keepGoing )
        {
			IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try
            {
			    workbenchPage.openEditor( new TableDataEditorInput( table ), getEditorId() );
		    }
            catch( PartInitException e )
            {
                // An editor that fails to initialise is logged, and the handler still returns
                // null.
                LoggingService.logException(CloudDbaasUiPlugin.getDefault(), e);
            }
        }
        
		return null;
 	}
    
    /**
     * This is a protected hook for the editor id used by execute, and it defaults to the DTP table
     * data editor.
     */
    protected String getEditorId()
    {
    	return "org.eclipse.datatools.sqltools.data.internal.ui.editor.tableDataEditor";
    }
}
