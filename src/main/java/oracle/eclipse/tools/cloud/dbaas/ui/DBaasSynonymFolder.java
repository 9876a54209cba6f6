/*
 * Synonyms folder for a schema: its constructor creates one DBaasSynonyms from the parent schema
 * and this folder, and getSynonyms returns that same instance each time.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasSynonyms;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.SynonymFolder;

public class DBaasSynonymFolder extends SynonymFolder {
	
	private DBaasSynonyms _synonyms;

	public DBaasSynonymFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_synonyms = new DBaasSynonyms(parent, this);
	}
	
	public DBaasSynonyms getSynonyms() {
		return _synonyms;
	}
}
