// Stand-in for the Oracle catalog's package: a specification, and a body when one exists; compilable.
package oracle.eclipse.tools.database.connectivity.catalog;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;
import oracle.eclipse.tools.database.modelbase.db.OraPackage;
import oracle.eclipse.tools.database.modelbase.db.OraPackageBody;
import oracle.eclipse.tools.database.modelbase.db.OraPackageSpec;

import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OraclePackage extends SQLObjectImpl implements OraPackage, OracleObject {
	private final OraPackageSpec specification = new OraPackageSpec();
	private OraPackageBody body;

	public OraclePackage() {
	}

	@Override
	public OraPackageSpec getSpecification() {
		return specification;
	}

	@Override
	public OraPackageBody getBody() {
		return body;
	}

	public boolean hasPackageBody() {
		return body != null;
	}

	void setBody(OraPackageBody body) {
		this.body = body;
	}
}
