/*
 * Directory folder node for a schema in the DBaaS tree. Its constructor creates one
 * DBaasDirectories bound to the schema and to this folder, and getDirectories returns that
 * instance.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasDirectories;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.DirectoryFolder;

public class DBaasDirectoryFolder extends DirectoryFolder {

   private DBaasDirectories dirs;

   public DBaasDirectoryFolder(String name, String displayName, OracleSchema parent) {
      super(name, displayName, parent);
      this.dirs = new DBaasDirectories(parent, this);
   }

   public DBaasDirectories getDirectories() {
      return dirs;
   }

}
