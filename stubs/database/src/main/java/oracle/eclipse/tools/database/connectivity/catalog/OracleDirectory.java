// Stand-in for the Oracle catalog's directory object: a named catalog object, listed under each schema.
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleDirectory extends OracleCatalogObject {
}
