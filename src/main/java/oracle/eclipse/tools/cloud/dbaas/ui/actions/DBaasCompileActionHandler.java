/*
 * Compiles the object selected in the cloud profile view, then reloads the cached remote list that
 * holds it so the tree shows its new state. execute reads the selection and the view's viewer and
 * passes both to the database tools CompileAction, inside one CompileData. It then hands that same
 * CompileData to refreshCloudView, which runs in the same call after the compile returns.
 * refreshCloudView picks what to re-fetch: the subject table's triggers when a trigger was
 * compiled, otherwise the package, procedure, function or view folder that was the object's parent
 * node.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import oracle.eclipse.tools.cloud.db.DBaasOracleDatabase;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasCommonNavigatorUtils;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasFunctionFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasOracleViewFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasPackageFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasProcedureFolder;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.connectivity.actions.OracleObject;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTrigger;
import oracle.eclipse.tools.database.ui.actions.CompileAction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * DBaaS compile action handler
 * 
 * Invokes the DB Tools compile action for the selected database object
 *
 */
public class DBaasCompileActionHandler extends CloudViewActionHandler
{    
	 /**
	  * Method that fires the DB Tools plugin and refreshes the database object
	  * 
     * @param event
     *            The event to process.
     */
	@Override
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {       	   
        ISelection selection = HandlerUtil.getCurrentSelection( event );

        CloudProfileView cloudView = findCloudProfileView();

        CommonViewer viewer = cloudView.getCommonViewer();
        
        // The content provider is read only for the type check below.
        IContentProvider contentProvider = cloudView.getCommonViewer().getContentProvider();

        // Both conditions must hold; otherwise nothing is compiled or refreshed, and the handler
        // still returns null.
        if( selection instanceof StructuredSelection && contentProvider instanceof ITreeContentProvider )
        {
        	StructuredSelection ss = (StructuredSelection) selection;

        	// The CompileData built from viewer and selection is later the source of the compiled
        	// object and its parent node for the refresh.
        	CompileAction.CompileData compileData = new CompileAction.CompileData(
        			                                               viewer, ss ); 
        	CompileAction.run(compileData);
        	
        	// The refresh comes after CompileAction.run so the re-fetched lists reflect the
        	// compiled object.
        	refreshCloudView(viewer,compileData);
         }
        
        return null;
    }
	
	private void refreshCloudView(CommonViewer viewer,
                                 CompileAction.CompileData compileData) 
	{
        OracleObject oracleObject = compileData.getOracleObject();
        
        Object parentNode = compileData.getParentNode();
        
		 // The trigger test comes first and does not look at the parent node, so a compiled
		 // trigger always refreshes through its table rather than through a folder.
		 if (oracleObject instanceof OracleTrigger) {

	           OracleTrigger trigger = (OracleTrigger)oracleObject;

	           OracleTable oraTable = (OracleTable)trigger.getSubjectTable();

	           // The service is resolved from the subject table, and the trigger list is
	           // re-fetched through that service's database.
	           final DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService( viewer, oraTable );
	           
	           final DBaasOracleDatabase dbaasDB = dbaasService.getOracleDatabase();

	           if (oraTable != null) {

	               // Only the trigger list of the one subject table is reloaded, not the table's
	               // other lists.
	               dbaasDB.getOracleTriggers(oraTable).fetch(false, null);

	           }
	       }
	       else

	       if (parentNode instanceof DBaasPackageFolder) {

	               // When the compiled object is not a trigger, its parent folder node decides
	               // which list is reloaded.
	               DBaasPackageFolder packageFolder = (DBaasPackageFolder)parentNode;

	               packageFolder.getPackages().fetch(false, null);
	           }
	           else

	           if (parentNode instanceof DBaasProcedureFolder) {

	               DBaasProcedureFolder procedureFolder = (DBaasProcedureFolder)parentNode;

	               procedureFolder.getStoredProcedures().fetch(false, null);

	           }
	           else
	           if(parentNode instanceof  DBaasFunctionFolder)
	           {
	        	   DBaasFunctionFolder funcFolder = (DBaasFunctionFolder)parentNode;
	        	   funcFolder.getFunctions().fetch(false,null);		           
	           }
	           else
	           if (parentNode instanceof DBaasOracleViewFolder) {

	               DBaasOracleViewFolder viewFolder = (DBaasOracleViewFolder)parentNode;

	               // A parent node of any type other than these four folders falls through, and
	               // nothing is refreshed.
	               viewFolder.getOracleViews().fetch(false, null);
	           }
	}		
}
