/*
 * Public synonyms folder under a schema: one DBaasPublicSynonyms is created in the constructor
 * from the parent schema and this folder, and the getter hands back that same object every time.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasPublicSynonyms;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.PublicSynonymFolder;

public class DBaasPublicSynonymFolder extends PublicSynonymFolder {
	
	private DBaasPublicSynonyms _publicSynonyms;

	public DBaasPublicSynonymFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_publicSynonyms = new DBaasPublicSynonyms(parent, this);
	}
	
	public DBaasPublicSynonyms getPublicSynonyms() {
		return _publicSynonyms;
	}

}
