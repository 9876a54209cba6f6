// Stand-in for the Oracle catalog's recycle-bin entry (a dropped table): named by its recycle bin name (BIN$...),
// its description is the table's original name.
package oracle.eclipse.tools.database.connectivity.catalog;

public class OracleRecycleBinObject extends OracleCatalogObject {
}
