// Stand-in for the Oracle catalog's recycle-bin entry (a dropped table): a named DTP SQL object.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OracleRecycleBinObject extends SQLObjectImpl {
	public OracleRecycleBinObject() {
	}
}
