// Stand-in for the Oracle catalog's database link: a named catalog object of its schema.
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleDatabaseLink extends OracleCatalogObject {
}
