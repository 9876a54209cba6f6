// Stand-in for the Oracle catalog's package member (procedure or function declared in a package): a named DTP SQL object.
package oracle.eclipse.tools.database.connectivity.catalog;

import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OraclePackageObject extends SQLObjectImpl {
	public OraclePackageObject() {
	}
}
