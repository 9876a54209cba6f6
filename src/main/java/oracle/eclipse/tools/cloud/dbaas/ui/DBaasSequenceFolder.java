/*
 * Sequences folder for a schema: at construction it creates one DBaasOracleSequences from the
 * parent schema and itself, and getSequences returns that instance for the whole life of the
 * folder.
 */
package oracle.eclipse.tools.cloud.dbaas.ui;

import oracle.eclipse.tools.cloud.db.DBaasOracleSequences;
import oracle.eclipse.tools.database.connectivity.catalog.OracleSchema;
import oracle.eclipse.tools.database.ui.explorer.virtual.OracleSequenceNode;

public class DBaasSequenceFolder extends OracleSequenceNode {
	
	private DBaasOracleSequences _sequences;
	
	public DBaasSequenceFolder(String name, String displayName, OracleSchema parent) {
		super(name, displayName, parent);
		_sequences = new DBaasOracleSequences(parent, this);
	}

	public DBaasOracleSequences getSequences() {
		return _sequences;
	}
}
