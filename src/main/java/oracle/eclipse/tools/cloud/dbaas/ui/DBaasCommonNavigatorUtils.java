/*
 * Static helpers that supply child nodes for the DBaaS entries of a common navigator tree and find
 * which DBaaS service a tree item sits under. Schema, table and view nodes each get a fixed set of
 * folder nodes. These are created new on every call, and each uses the same message text for its
 * name and display name. The service lookup climbs the viewer's parent chain through ActionUtils.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.db.DBaasServiceDesc;
import oracle.eclipse.tools.database.connectivity.catalog.OracleOtherUser;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.connectivity.catalog.OracleTable;
import oracle.eclipse.tools.database.ui.DBToolsUiMessages;
import oracle.eclipse.tools.database.ui.actions.ActionUtils;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleColumnNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleConstraintNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleIndexNode;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleTriggerNode;

import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.ui.navigator.CommonViewer;

public class DBaasCommonNavigatorUtils {

   /**
    * Returns thirteen folders in a fixed order, packages first and types last. It adds an Other
    * Users folder only when the schema is not itself an OracleOtherUser, so a user reached through
    * that folder does not offer the folder again.
    */
   public static Object[] getSchemaChildren(OracleSchema parentElement) {
      List objLst = new ArrayList();
      objLst.add(new DBaasPackageFolder(DBToolsUiMessages.PACKAGES_FOLDER,
            DBToolsUiMessages.PACKAGES_FOLDER, parentElement));
      objLst.add(new DBaasSynonymFolder(DBToolsUiMessages.SYNONYMS_FOLDER,
            DBToolsUiMessages.SYNONYMS_FOLDER, parentElement));
      objLst.add(new DBaasPublicSynonymFolder(
            DBToolsUiMessages.PUBLIC_SYNONYMS_FOLDER,
            DBToolsUiMessages.PUBLIC_SYNONYMS_FOLDER, parentElement));
      objLst.add(new DBaasMaterializedViewFolder(
            DBToolsUiMessages.MATERIALIZED_VIEW_FOLDER,
            DBToolsUiMessages.MATERIALIZED_VIEW_FOLDER, parentElement));
      objLst.add(new DBaasLinkFolder(DBToolsUiMessages.DATABASE_LINKS_FOLDER,
            DBToolsUiMessages.DATABASE_LINKS_FOLDER, parentElement));
      objLst.add(new DBaasDirectoryFolder(
            DBToolsUiMessages.DIRECTORIES_FOLDER,
            DBToolsUiMessages.DIRECTORIES_FOLDER, parentElement));
      objLst.add(new DBaasRecycleBinFolder(
            DBToolsUiMessages.RECYCLE_BIN_FOLDER,
            DBToolsUiMessages.RECYCLE_BIN_FOLDER, parentElement));
      objLst.add(new DBaasOracleTableFolder(DBToolsUiMessages.TABLE_FOLDER,
            DBToolsUiMessages.TABLE_FOLDER, parentElement));
      objLst.add(new DBaasOracleViewFolder(DBToolsUiMessages.VIEW_FOLDER,
            DBToolsUiMessages.VIEW_FOLDER, parentElement));
      objLst.add(new DBaasProcedureFolder(DBToolsUiMessages.STORED_PROCEDURE_FOLDER,
            DBToolsUiMessages.STORED_PROCEDURE_FOLDER, parentElement));
      objLst.add(new DBaasFunctionFolder(DBToolsUiMessages.FUNCTION_FOLDER,
            DBToolsUiMessages.FUNCTION_FOLDER, parentElement));
      objLst.add(new DBaasSequenceFolder(DBToolsUiMessages.SEQUENCE_FOLDER,
            DBToolsUiMessages.SEQUENCE_FOLDER, parentElement));
      objLst.add(new DBaasOracleUDTFolder(DBToolsUiMessages.TYPE_FOLDER,
            DBToolsUiMessages.TYPE_FOLDER, parentElement));

      if (!(parentElement instanceof OracleOtherUser)) {
         objLst.add(new DBaasOtherUsersFolder(DBToolsUiMessages.OTHER_USERS_FOLDER,
               DBToolsUiMessages.OTHER_USERS_FOLDER, parentElement));
      }

      return objLst.toArray();
   }

   /**
    * Gives a table its column, trigger, index and constraint nodes in that order, each bound to
    * the table.
    */
   public static Object[] getTableChildren(OracleTable parent) {
      List collection = new ArrayList(4); // Column, trigger, index, constraint

      collection.add(new OracleColumnNode(DBToolsUiMessages.COLUMN_FOLDER, DBToolsUiMessages.COLUMN_FOLDER, parent));
      collection.add(new OracleTriggerNode(DBToolsUiMessages.TRIGGER_FOLDER, DBToolsUiMessages.TRIGGER_FOLDER,
            parent));
      collection.add(new OracleIndexNode(DBToolsUiMessages.INDEX_FOLDER, DBToolsUiMessages.INDEX_FOLDER, parent));
      collection.add(new OracleConstraintNode(DBToolsUiMessages.CONSTRAINT_FOLDER,
            DBToolsUiMessages.CONSTRAINT_FOLDER, parent));

      return collection.toArray();

   }

   /**
    * Views get only column and trigger nodes; index and constraint nodes are left out.
    */
   public static Object[] getViewNodeChildren(Table parent) {
      List collection = new ArrayList(2);

      collection.add(new OracleColumnNode(DBToolsUiMessages.COLUMN_FOLDER, DBToolsUiMessages.COLUMN_FOLDER, parent));
      collection.add(new OracleTriggerNode(DBToolsUiMessages.TRIGGER_FOLDER, DBToolsUiMessages.TRIGGER_FOLDER,
            parent));

      return collection.toArray();
   }
   
   /**
    * Starts from the item's parent, so an item that is itself a DBaasServiceDesc is not returned.
    * It walks up until a DBaasServiceDesc appears or getParent yields null, in which case the
    * result is null.
    */
   public static DBaasServiceDesc getDBaasService(CommonViewer viewer, Object item){
        Object parent = item;
        DBaasServiceDesc dbaasService = null;
        while(parent!=null){
            parent = ActionUtils.getParent(viewer, parent);
            if(parent!=null && parent instanceof DBaasServiceDesc){
                dbaasService = (DBaasServiceDesc)parent;
                break;
            }
        }
        return dbaasService;
    }
   
}
