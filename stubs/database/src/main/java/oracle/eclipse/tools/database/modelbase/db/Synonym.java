// Stand-in for the Oracle model's synonym: a named catalog object standing for another object.
package oracle.eclipse.tools.database.modelbase.db;

import oracle.eclipse.tools.database.connectivity.catalog.OracleCatalogObject;

public abstract class Synonym extends OracleCatalogObject {
}
