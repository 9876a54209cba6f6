// Stand-in for the Oracle catalog's other user: the schema of another user, listed under a schema's "Other Users"
// and reached through that schema's catalog without being one of the catalog's (filtered) schemas.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.Catalog;

public class OracleOtherUser extends OracleSchema {
	private final Catalog catalog;

	OracleOtherUser(OracleSchema listedIn, String name) {
		catalog = listedIn.getCatalog();
		setName(name);
	}

	@Override
	public Catalog getCatalog() {
		return catalog;
	}
}
