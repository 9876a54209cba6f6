// Stand-in for the Oracle catalog's directory object: a named DTP SQL object.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OracleDirectory extends SQLObjectImpl {
	public OracleDirectory() {
	}
}
