// Stand-in for the Oracle model's package: a specification and an optional body.
package oracle.eclipse.tools.database.modelbase.db;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public interface OraPackage extends SQLObject {
	OraPackageSpec getSpecification();

	OraPackageBody getBody();
}
