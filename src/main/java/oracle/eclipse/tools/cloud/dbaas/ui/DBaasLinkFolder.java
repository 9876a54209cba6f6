/*
 * A database-links folder under an Oracle schema that, when constructed, builds a
 * DBaasDatabaseLinks object from its parent schema and itself, and returns it from
 * getDatabaseLinks().
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasDatabaseLinks;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.DatabaseLinkFolder;

@SuppressWarnings("restriction")
public class DBaasLinkFolder extends DatabaseLinkFolder {

    private DBaasDatabaseLinks links;

    public DBaasLinkFolder(String name, String displayName, OracleSchema parent) {
        super(name, displayName, parent);

        links = new DBaasDatabaseLinks(parent, this);
    }

    public DBaasDatabaseLinks getDatabaseLinks() {
        return links;
    }

}
