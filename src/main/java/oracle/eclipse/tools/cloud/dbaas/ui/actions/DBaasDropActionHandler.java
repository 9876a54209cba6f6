/*
 * Drops the objects selected in the cloud profile view. It builds a DropData from the viewer and
 * selection and asks the user to confirm in a dialog that lists the droppable objects. It then
 * runs the dialog's SQL statements against the connection profile of the service that owns the
 * first object. Afterwards it refreshes the schema model once per dropped object, then the view's
 * cached remote lists. refreshCloudView works in one of two modes: when the drop has a parent
 * catalog object, it reloads one list of that table. Otherwise it reloads every parent folder
 * node.
 */
package oracle.eclipse.tools.cloud.dbaas.ui.actions;

import java.util.Iterator;
import java.util.List;

import oracle.eclipse.tools.cloud.db.DBaasOracleDatabase;
import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasCommonNavigatorUtils;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasDirectoryFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasFunctionFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasLinkFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasMaterializedViewFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasOracleTableFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasOracleUDTFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasOracleViewFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasPackageFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasProcedureFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasPublicSynonymFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasSequenceFolder;
import oracle.eclipse.tools.cloud.dbaas.ui.DBaasSynonymFolder;
import oracle.eclipse.tools.cloud.ui.profile.CloudProfileView;
import oracle.eclipse.tools.cloud.ui.profile.CloudViewActionHandler;
import oracle.eclipse.tools.database.connectivity.catalog.OracleColumn;
import oracle.eclipse.tools.database.connectivity.catalog.OracleIndex;
import oracle.eclipse.tools.database.connectivity.catalog.OraclePublicSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSynonym;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTrigger;
import oracle.eclipse.tools.database.ui.DBToolsUiMessages;
import oracle.eclipse.tools.database.ui.actions.DropAction;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.constraints.TableConstraint;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * DBaaS Drop Action handler to drop objects from the remote database Basically, fires the Datatools plugin and refreshes
 * the object.
 */
public class DBaasDropActionHandler
    extends CloudViewActionHandler
{
    /**
     * Method that fires the DB Tools plugin and refreshes the database objects
     * 
     * @param event The event to process.
     */
    @Override
    public Object execute( ExecutionEvent event ) throws ExecutionException
    {
        ISelection selection = HandlerUtil.getCurrentSelection( event );

        CloudProfileView cloudView = findCloudProfileView();

        CommonViewer viewer = cloudView.getCommonViewer();

        IContentProvider contentProvider = cloudView.getCommonViewer().getContentProvider();

        // Same guard as the compile handler: without a structured selection and a tree content
        // provider, nothing is dropped.
        if( selection instanceof StructuredSelection && contentProvider instanceof ITreeContentProvider )
        {
            StructuredSelection ss = (StructuredSelection) selection;

            // Every later step reads from this DropData: the object list, refresh types, schema,
            // parent object and parent nodes.
            DropAction.DropData dropData = new DropAction.DropData( viewer, ss );

            List<Object> dropableObjects = dropData.getDropableObjects();

            String title = DBToolsUiMessages.dropTitle;

            String message = DBToolsUiMessages.dropDesc;

            DropAction.DropConfirmDialog dialog =
                new DropAction.DropConfirmDialog( Display.getDefault().getActiveShell(), title, message, dropableObjects );

            // Cancel or close returns here, before any SQL runs, so nothing is dropped or
            // refreshed.
            if( dialog.open() != Window.OK )
            {
                return null;
            }

            // The profile comes from the first droppable object only; it may be null, and it is
            // passed to executeDDL as is.
            String profileName = getProfileName( viewer, dropableObjects );

            // The statements come from the confirmed dialog, so the SQL the user approved is the
            // SQL that runs.
            DropAction.executeDDL( viewer, profileName, dropData, dialog.getSQLStatements() );

            // The objects and the refresh types are paired by position, and the loop below walks
            // both lists in step.
            Iterator<Object> it = dropData.getDropableObjects().iterator();
    
            Iterator<String> typeIt = dropData.getRefreshTypes().iterator();

            OracleSchema oracleSchema = dropData.getOracleSchema();
    
            // The loop ends at the shorter list; for example, objects [table T, synonym S] with
            // types [a, b] give refresh(a) for T and refreshSynonyms(false) for S.
            while (it.hasNext() && typeIt.hasNext()) {

                Object dropableObject = it.next();

                String refreshType = typeIt.next();

                // The dropableObject check is needed because we have a combined
                //refresh type for both synonyms and public synonyms
                if (dropableObject instanceof OraclePublicSynonym){

                    // A public synonym passes true to refreshSynonyms.
                    oracleSchema.refreshSynonyms(true);

                }else if (dropableObject instanceof OracleSynonym){

                    // A private synonym passes false.
                    oracleSchema.refreshSynonyms(false);

                }else {

                    // Every other object is refreshed by the type string paired with it.
                    oracleSchema.refresh(refreshType);

                }

            }

            // The view's lists are reloaded only after the schema model has been refreshed for
            // every dropped object.
            refreshCloudView( viewer, dropData );

        }

        return null;
    }

    private void refreshCloudView( CommonViewer viewer, DropAction.DropData dropData )
    {
        ICatalogObject parentObj = dropData.getParentObject();
        // A non-null parent object means the dropped objects were children of a catalog object,
        // such as the columns or indexes of a table.
        if( parentObj != null )
        {
            // Only a table parent leads to a refresh; for any other parent, nothing is reloaded.
            if( parentObj instanceof OracleTable )
            {
                OracleTable oraTable = (OracleTable) parentObj;
                
                final DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService( viewer, oraTable );
                final DBaasOracleDatabase dbaasDB = dbaasService.getOracleDatabase();

                // Only the first dropped object decides which list of the table is reloaded, so
                // dropping an index together with a column reloads only the indexes.
                Object sqlObj = dropData.getDropableObjects().get( 0 );
                if( sqlObj instanceof OracleIndex )
                {
                    dbaasDB.getOracleIndexes( oraTable ).fetch( false, null );
                }
                else if( sqlObj instanceof TableConstraint )
                {
                    dbaasDB.getOracleConstraints( oraTable ).fetch( false, null );
                }
                else if( sqlObj instanceof OracleColumn )
                {
                    dbaasDB.getOracleColumns( oraTable ).fetch( false, null );
                }
                else if( sqlObj instanceof OracleTrigger )
                {
                    // A child of any other kind leaves all the table's lists as they were.
                    dbaasDB.getOracleTriggers( oraTable ).fetch( false, null );
                }
            }

            // This return also skips the folder refresh below, even when the parent was not a
            // table.
            return;
        }

        // The deleted object is not a child object
        // We handle it as a folder object now
        List<Object> parentNodes = dropData.getParentNodes();

        // Each parent node is re-fetched on its own, so a selection spanning several folders
        // reloads each of them.
        for( Object parentNode : parentNodes )
        {
            if( parentNode instanceof DBaasOracleTableFolder )
            {
                DBaasOracleTableFolder folder = (DBaasOracleTableFolder) parentNode;

                // Each branch reloads only the one list its folder type holds.
                folder.getOracleTables().fetch( false, null );
            }
            else if( parentNode instanceof DBaasOracleViewFolder )
            {
                DBaasOracleViewFolder viewFolder = (DBaasOracleViewFolder) parentNode;

                viewFolder.getOracleViews().fetch( false, null );
            }
            else if( parentNode instanceof DBaasPackageFolder )
            {
                DBaasPackageFolder packageFolder = (DBaasPackageFolder) parentNode;

                packageFolder.getPackages().fetch( false, null );
            }
            else if( parentNode instanceof DBaasProcedureFolder )
            {
                DBaasProcedureFolder procedureFolder = (DBaasProcedureFolder) parentNode;

                procedureFolder.getStoredProcedures().fetch( false, null );
            }
            else if( parentNode instanceof DBaasFunctionFolder )
            {
                DBaasFunctionFolder funcFolder = (DBaasFunctionFolder) parentNode;
                funcFolder.getFunctions().fetch( false, null );
            }
            else if( parentNode instanceof DBaasOracleUDTFolder )
            {
                DBaasOracleUDTFolder udtFolder = (DBaasOracleUDTFolder) parentNode;
                udtFolder.getOracleTypes().fetch( false, null );
            }
            else if( parentNode instanceof DBaasSequenceFolder )
            {
                DBaasSequenceFolder seqFolder = (DBaasSequenceFolder) parentNode;
                seqFolder.getSequences().fetch( false, null );
            }
            else if( parentNode instanceof DBaasMaterializedViewFolder )
            {
                DBaasMaterializedViewFolder matFolder = (DBaasMaterializedViewFolder) parentNode;
                matFolder.getMaterializedViews().fetch( false, null );
            }
            else if( parentNode instanceof DBaasSynonymFolder )
            {
                DBaasSynonymFolder synonymFolder = (DBaasSynonymFolder) parentNode;
                synonymFolder.getSynonyms().fetch( false, null );
            }
            else if( parentNode instanceof DBaasPublicSynonymFolder )
            {
                DBaasPublicSynonymFolder synonymFolder = (DBaasPublicSynonymFolder) parentNode;
                synonymFolder.getPublicSynonyms().fetch( false, null );
            }
            else if( parentNode instanceof DBaasLinkFolder )
            {
                DBaasLinkFolder linkFolder = (DBaasLinkFolder) parentNode;
                linkFolder.getDatabaseLinks().fetch( false, null );
            }
            else if( parentNode instanceof DBaasDirectoryFolder )
            {
                DBaasDirectoryFolder dirFolder = (DBaasDirectoryFolder) parentNode;
                // A parent node matching none of these folder types is skipped without error.
                dirFolder.getDirectories().fetch( false, null );
            }
        }

    }

    private String getProfileName( CommonViewer viewer, List<Object> dropableObjects )
    {
        // For an empty list, a null item is passed to the service lookup.
        Object item = dropableObjects.size() > 0 ? dropableObjects.get( 0 ) : null;

        DBaasServiceDesc dbaasService = DBaasCommonNavigatorUtils.getDBaasService( viewer, item );

        // If no owning service is found, no profile name can be given.
        if( ( dbaasService != null ) )
        {
            // The profile name is that of the connection profile of the service's Oracle database.
            return dbaasService.getOracleDatabase().getConnectionProfile().getName();
        }

        // The null result is passed on to executeDDL.
        return null;
    }
}
