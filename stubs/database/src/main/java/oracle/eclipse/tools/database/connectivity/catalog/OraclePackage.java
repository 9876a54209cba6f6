// Stand-in for the Oracle catalog's package: a specification, and a body when one exists, each declaring the
// procedures and functions its source names; compilable.
package oracle.eclipse.tools.database.connectivity.catalog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.eclipse.tools.database.connectivity.actions.OracleObject;
import oracle.eclipse.tools.database.modelbase.db.OraPackage;
import oracle.eclipse.tools.database.modelbase.db.OraPackageBody;
import oracle.eclipse.tools.database.modelbase.db.OraPackageFunc;
import oracle.eclipse.tools.database.modelbase.db.OraPackageProc;
import oracle.eclipse.tools.database.modelbase.db.OraPackageSpec;

import org.eclipse.datatools.modelbase.sql.schema.SQLObject;

public class OraclePackage extends OracleCatalogObject implements OraPackage, OracleObject {
	private static final Pattern DECLARATION = Pattern.compile("(?i)\\b(PROCEDURE|FUNCTION)\\s+(\"[^\"]+\"|[\\w$#]+)"); //$NON-NLS-1$
	private final OraPackageSpec specification = new OraPackageSpec();
	private OraPackageBody body;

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

	/** Reads the members the specification and the body declare from the package's source. */
	void load() throws SQLException {
		specification.setName(getName());
		try (PreparedStatement ps = getConnection().prepareStatement(
				"SELECT TYPE, TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE LIKE 'PACKAGE%' ORDER BY TYPE, LINE")) { //$NON-NLS-1$
			ps.setString(1, schema().getName());
			ps.setString(2, getName());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				if (body == null && !rs.getString(1).equals("PACKAGE")) { //$NON-NLS-1$
					body = new OraPackageBody();
					body.setName(getName());
				}
				List<SQLObject> members = body == null ? specification.getDeclarations() : body.getDeclarations();
				Matcher m = DECLARATION.matcher(rs.getString(2));
				while (m.find()) {
					OraclePackageObject member = m.group(1).equalsIgnoreCase("FUNCTION") ? new OraPackageFunc() : new OraPackageProc(); //$NON-NLS-1$
					String name = m.group(2);
					member.init(schema(), "PACKAGE", name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase(Locale.ROOT)); //$NON-NLS-1$ //$NON-NLS-2$
					members.add(member);
				}
			}
		}
	}
}
