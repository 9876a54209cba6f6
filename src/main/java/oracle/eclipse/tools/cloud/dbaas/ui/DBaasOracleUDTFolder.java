/*
 * User-defined types folder for a schema: it creates one DBaasOracleTypes from the parent schema
 * and itself at construction, and getOracleTypes returns that instance for the life of the folder.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasOracleTypes;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleUDTNode;

public class DBaasOracleUDTFolder extends OracleUDTNode {

	private DBaasOracleTypes _oracleTypes;
	
	public DBaasOracleUDTFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_oracleTypes = new DBaasOracleTypes(parent, this);
	}
	
	public DBaasOracleTypes getOracleTypes() {
		return _oracleTypes;
	}
}
