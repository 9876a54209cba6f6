// Stand-in for the Oracle model's package function: a member declared in a package.
package oracle.eclipse.tools.database.modelbase.db;

import oracle.eclipse.tools.database.connectivity.catalog.OraclePackageObject;

public class OraPackageFunc extends OraclePackageObject {
}
