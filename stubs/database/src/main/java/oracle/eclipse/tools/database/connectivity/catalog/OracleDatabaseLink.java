// Stand-in for the Oracle catalog's database link: a named DTP SQL object.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OracleDatabaseLink extends SQLObjectImpl {
	public OracleDatabaseLink() {
	}
}
