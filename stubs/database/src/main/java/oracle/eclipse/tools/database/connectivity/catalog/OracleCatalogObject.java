// Stand-in base of the Oracle catalog's objects that DTP's model does not hold (packages, synonyms, database links,
// directories, recycle bin entries, package members): a named catalog object of the schema it was listed in.
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.Connection;

import org.eclipse.datatools.connectivity.sqm.core.rte.ICatalogObject;
import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OracleCatalogObject extends SQLObjectImpl implements ICatalogObject {
	private OracleSchema schema;
	private String type;

	void init(OracleSchema owner, String kind, String name) {
		schema = owner;
		type = kind;
		setName(name);
	}

	OracleSchema schema() {
		return schema;
	}

	@Override
	public Connection getConnection() {
		return schema.getConnection();
	}

	@Override
	public Database getCatalogDatabase() {
		return schema.getCatalogDatabase();
	}

	/** Reloads the objects of this kind in the schema. */
	@Override
	public void refresh() {
		schema.refresh(type);
	}
}
