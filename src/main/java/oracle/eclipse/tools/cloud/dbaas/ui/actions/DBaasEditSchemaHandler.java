/*
 * Opens the SQL schema editor for a single selected node in the cloud view. The selected object is
 * turned into a schema in one of four ways: used as is, taken from a table's owning schema, taken
 * from a table node's parent, or looked up from a selected database. A selected table is also kept
 * so the editor can select it once it opens. Nothing happens when the selection does not hold
 * exactly one element or no schema can be found, and a failure to open the editor is only logged.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.dbaas.ui.CloudDbaasUiPlugin;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.common.util.logging.LoggingService;
import oracle.eclipse.tools.database.connectivity.catalog.OracleDatabase;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTableNode;
import oracle.eclipse.tools.database.ui.schemaedtior.SchemaEditorInput;
import oracle.eclipse.tools.database.ui.schemaedtior.SqlSchemaEditor;
import oracle.eclipse.tools.database.ui.schemaedtior.Utils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class DBaasEditSchemaHandler extends CloudViewActionHandler
{
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException 
    {
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection instanceof IStructuredSelection) 
        {
          IStructuredSelection structuredSelection = (IStructuredSelection)selection;
          if (structuredSelection.size() == 1) 
          {
              Object obj = structuredSelection.getFirstElement();
              OracleDatabase db = null;
              Schema schema = null;
              Table table = null;
              // This is not an else branch, so a database object is still tested against the
              // schema cases below before the database lookup is tried.
              if( obj instanceof OracleDatabase )
              {
                  db = (OracleDatabase) obj;
              }
              if( obj instanceof Schema )
              {
                  schema = (Schema) obj;
              }
              else if( obj instanceof Table )
              {
                  // A table selection yields both its owning schema and the table itself, which is
                  // used after the editor opens.
                  schema = ((Table) obj).getSchema();
                  table = (Table) obj;
              }
              else if( obj instanceof OracleTableNode )
              {
                  Object parent = ((OracleTableNode) obj).getParent();
                  // A table node whose parent is not a Schema leaves schema null, so the handler
                  // returns without opening anything.
                  if( parent instanceof Schema )
                  {
                      schema = (Schema) parent;
                  }
              }
              // The database lookup is only a fallback, used when the selection itself yielded no
              // schema.
              if( schema == null && db != null )
              {
                  schema = Utils.getSchema( db );
              }
              if( schema == null )
              {
                  return null;
              }
              
              SchemaEditorInput input = new SchemaEditorInput( schema );
                // The active window and its page can each be null; in either case the editor is
                // simply not opened.
                IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                IWorkbenchPage page = null;
                if( workbenchWindow != null )
                {
                    page = workbenchWindow.getActivePage();
                }
           
                try 
                {
                    if( page != null )
                    {
                        // The editor id here must match the id that
                        // DBaasInstanceOpActionHandler.findSchemaEditor searches for, or that
                        // helper will not find editors opened by this handler.
                        final IEditorPart editorPart = page.openEditor( input, "SqlSchemaEditor" );
                       
                        // The cast below assumes that the editor registered under this id is a
                        // SqlSchemaEditor.
                        assert editorPart instanceof SqlSchemaEditor;
                       
                        // Only a table selection sets table, so schema, node and database
                        // selections open the editor with no initial selection.
                        if( table != null )
                        {
                            ((SqlSchemaEditor) editorPart).setInitialSelection( table );
                        }
                    }
                }
                catch( PartInitException e )
                {
                    // The failure is logged rather than rethrown, so the command still completes
                    // and returns null.
                    LoggingService.logException(CloudDbaasUiPlugin.getDefault(), e);
                }
            }
        }

        return null;
    }

}
