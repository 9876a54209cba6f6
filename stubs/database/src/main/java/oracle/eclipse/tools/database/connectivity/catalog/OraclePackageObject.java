// Stand-in for the Oracle catalog's package member (procedure or function declared in a package): a named catalog object.
package oracle.eclipse.tools.database.connectivity.catalog;

public class OraclePackageObject extends OracleCatalogObject {
}
