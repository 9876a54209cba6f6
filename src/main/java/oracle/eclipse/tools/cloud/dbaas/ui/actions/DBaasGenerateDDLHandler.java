/*
 * Gathers SQL model objects from every selected element and opens the DDL generation wizard over
 * them. A package contributes its specification, and a package body folder contributes its parent
 * package's body. A synonym contributes itself. Any other virtual folder contributes those of its
 * children that are SQLObjects, and any other element contributes itself if it is an SQLObject.
 * The wizard opens only when at least one object was collected, and its dialog is parented to the
 * shell of the cloud profile view's navigator.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePackage;
import oracle.eclipse.tools.database.modelbase.db.Synonym;
import oracle.eclipse.tools.database.ui.explorer.virtual.PackageBodyFolder;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.connectivity.sqm.core.ui.explorer.virtual.IVirtualNode;
import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.sqltools.ddlgen.internal.ui.wizards.FEWizard;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;

public class DBaasGenerateDDLHandler extends CloudViewActionHandler 
{
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException 
    {
      ISelection selection = HandlerUtil.getCurrentSelection(event);
      // The list keeps selection order and does not remove duplicates, so selecting a folder
      // together with one of its children adds that child twice.
      List <SQLObject> sqlObjects = new LinkedList<SQLObject>();
      if (selection instanceof StructuredSelection) 
      {
          StructuredSelection ss = (StructuredSelection) selection;
          // Unlike the single-table handlers, every selected element is processed.
          for (Iterator it = ss.iterator(); it.hasNext();) 
          {
              Object nextSelected = it.next();
              // Branch order matters: a package body folder is handled as an IVirtualNode below,
              // so it must be matched before the generic virtual-node branch, which would
              // otherwise expand its children.
              if (nextSelected instanceof OraclePackage) 
              {
                  OraclePackage owningPackage = (OraclePackage)nextSelected;
                  sqlObjects.add(owningPackage.getSpecification());
              } 
              else if (nextSelected instanceof PackageBodyFolder) 
              {
                  // This assumes a body folder's parent is an OraclePackage; any other parent
                  // fails this cast.
                  OraclePackage owningPackage = (OraclePackage)((IVirtualNode) nextSelected).getParent();
                  sqlObjects.add(owningPackage.getBody());
              } 
              else if (nextSelected instanceof Synonym) 
              {
                  sqlObjects.add((Synonym)nextSelected);
              } 
              else if (nextSelected instanceof IVirtualNode) 
              {
                  // Only one level is expanded, and each child is kept only if it is an SQLObject.
                  Object[] children = ((IVirtualNode) nextSelected).getChildrenArray();
                  for(Object childObject:children)
                  {
                      addSQLObject(sqlObjects, childObject);
                  }
              } 
              else 
              {
                  // addSQLObject silently drops elements that are not SQLObjects.
                  addSQLObject(sqlObjects,nextSelected);
              }
          }
          // For example, a selection of only non-SQL nodes leaves the list empty, and no wizard is
          // shown.
          if (sqlObjects.size() > 0) 
          {
              FEWizard wizard = new FEWizard(sqlObjects);
              WizardDialog dialog = new WizardDialog(
                                findCloudProfileView().getViewer().getCommonNavigator().getSite().getShell(), 
                                            wizard);
              dialog.create();
              dialog.open();
          }
          // Both paths return null; the wizard's outcome is not reported back to the command.
          return null;
      }
      return null;        
    }

   
   
    private void addSQLObject(List<SQLObject> sqlObjects,Object selected) 
    {
        if (selected instanceof SQLObject) 
        {
            sqlObjects.add((SQLObject) selected);
        }
    }
    
}
