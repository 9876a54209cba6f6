/*
 * Packages folder for a schema: at construction it creates a single DBaasPackages bound to the
 * parent schema and this folder, which the adapter factory turns into a RemoteDataSet.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasPackages;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.PackageFolder;

public class DBaasPackageFolder extends PackageFolder {

	private DBaasPackages _packages;
	
	public DBaasPackageFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_packages = new DBaasPackages(parent, this);
	}
	
	public DBaasPackages getPackages() {
		return _packages;
	}
}
