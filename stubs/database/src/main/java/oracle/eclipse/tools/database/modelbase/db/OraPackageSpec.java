// Stand-in for the Oracle model's package specification: a DTP SQL object holding the members it declares.
package oracle.eclipse.tools.database.modelbase.db;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;
import org.eclipse.datatools.modelbase.sql.schema.impl.SQLObjectImpl;

public class OraPackageSpec extends SQLObjectImpl {
	private final List<SQLObject> declarations = new ArrayList<>();

	public OraPackageSpec() {
	}

	public List<SQLObject> getDeclarations() {
		return declarations;
	}
}
