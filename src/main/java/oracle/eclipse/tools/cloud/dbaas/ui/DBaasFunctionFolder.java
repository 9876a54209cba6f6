/*
 * Function folder node for a schema in the DBaaS tree. Its constructor creates one
 * DBaasOracleFunctions tied to the schema and to this folder, and getFunctions returns that same
 * instance.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasOracleFunctions;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleUDFNode;

public class DBaasFunctionFolder extends OracleUDFNode {

   private DBaasOracleFunctions funcs;
   
   public DBaasFunctionFolder(String name, String displayName, OracleSchema parent) {
      super(name, displayName, parent);
      this.funcs = new DBaasOracleFunctions(parent, this);
   }

   public DBaasOracleFunctions getFunctions() {
      return funcs;
   }
   
}
