/*
 * Builds a procedure identifier from the first element of the current selection, for handlers that
 * act on routines, triggers and package objects.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePackageObject;
import oracle.eclipse.tools.database.ui.util.DSEUtil;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.datatools.modelbase.sql.routines.Routine;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.tables.Trigger;
import org.eclipse.datatools.sqltools.core.ProcIdentifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

public class DBaasHandlerUtil
{

    public static ProcIdentifier getProcIdentifier(ExecutionEvent event)	
	{
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        if (selection instanceof IStructuredSelection) 
        {
          IStructuredSelection ss=(IStructuredSelection)selection;
          Object item=ss.getFirstElement();
          // For any other element type, including an empty selection where getFirstElement gives
          // null, sqlObject stays null and is still passed to DSEUtil.getProcIdentifier.
          Object sqlObject = null;
          if (item instanceof Routine) 
          {
              Routine routine = (Routine)item;
              sqlObject =routine;
          }          
          else if(item instanceof Trigger)
          {
              Trigger trigger = (Trigger)item;
              sqlObject =trigger;
          }
          else if(item instanceof OraclePackageObject)
          {
        	  OraclePackageObject oraPackage = (OraclePackageObject)item;
              sqlObject = oraPackage;
          }
          // Only the first element is used, and any further selected elements are ignored.
          return DSEUtil.getProcIdentifier((SQLObject) sqlObject);
        }
        // A selection that is not structured gives null without calling DSEUtil.
        return null;		
	}
}
