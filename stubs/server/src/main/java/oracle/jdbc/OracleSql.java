// Stand-in for the Oracle server's side of the statements H2 lacks: PL/SQL units, types, synonyms, database links,
// directories and materialized views (kept in SYS.OBJ$), the recycle bin (DROP TABLE, FLASHBACK, PURGE) and COMPILE.
package oracle.jdbc;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSql {

	private static final String ID = "(\"[^\"]+\"|[\\w$#]+)"; //$NON-NLS-1$
	private static final String NAME = "(?:" + ID + "\\.)?" + ID; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String UNIT = "(PROCEDURE|FUNCTION|PACKAGE\\s+BODY|PACKAGE|TYPE\\s+BODY|TYPE)"; //$NON-NLS-1$
	private static final Pattern CREATE_UNIT = p("CREATE\\s+(?:OR\\s+REPLACE\\s+)?" + UNIT + "\\s+" + NAME + ".*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final Pattern SYNONYM = p("CREATE\\s+(?:OR\\s+REPLACE\\s+)?(PUBLIC\\s+)?SYNONYM\\s+" + NAME + "\\s+FOR\\s+" + NAME); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern LINK = p("CREATE\\s+(PUBLIC\\s+)?DATABASE\\s+LINK\\s+" + NAME //$NON-NLS-1$
			+ "\\s+CONNECT\\s+TO\\s+" + ID + "\\s+IDENTIFIED\\s+BY\\s+\\S+\\s+USING\\s+'([^']*)'"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern DIRECTORY = p("CREATE\\s+(?:OR\\s+REPLACE\\s+)?DIRECTORY\\s+" + ID + "\\s+AS\\s+'([^']*)'"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern MVIEW = p("CREATE\\s+MATERIALIZED\\s+VIEW\\s+" + NAME + "\\s.*?\\bAS\\s+(SELECT\\b.*)"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern DROP = p("DROP\\s+(" + UNIT.substring(1, UNIT.length() - 1) //$NON-NLS-1$
			+ "|(PUBLIC\\s+)?SYNONYM|(PUBLIC\\s+)?DATABASE\\s+LINK|DIRECTORY|MATERIALIZED\\s+VIEW)\\s+" + NAME + ".*"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern DROP_TABLE = p("DROP\\s+TABLE\\s+" + NAME + "(\\s+CASCADE\\s+CONSTRAINTS)?(\\s+PURGE)?"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern FLASHBACK = p("FLASHBACK\\s+TABLE\\s+" + NAME + "\\s+TO\\s+BEFORE\\s+DROP(?:\\s+RENAME\\s+TO\\s+" + ID + ")?"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final Pattern PURGE = p("PURGE\\s+(?:TABLE\\s+" + NAME + "|(?:USER_)?RECYCLEBIN)"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern COMPILE = p("ALTER\\s+(" + UNIT.substring(1, UNIT.length() - 1) //$NON-NLS-1$
			+ "|VIEW|TRIGGER|MATERIALIZED\\s+VIEW)\\s+" + NAME + "\\s+COMPILE(\\s+BODY)?.*"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern MEMBER = Pattern.compile(ID + "\\." + ID + "\\." + ID + "(?=\\s*\\()"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private OracleSql() {
	}

	private static Pattern p(String regex) {
		return Pattern.compile("\\s*" + regex + "\\s*;?\\s*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Runs the statement if it is one the stand-in handles here; false hands it to H2 as it is. */
	static boolean run(Connection c, String sql) throws SQLException {
		Matcher m;
		if ((m = CREATE_UNIT.matcher(sql)).matches()) {
			String type = type(m.group(1));
			update(c, "DELETE FROM SYS.OBJ$ WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?", owner(c, m, 2), id(m.group(3)), type); //$NON-NLS-1$
			// The unit is kept as text and never compiled, so a unit Oracle would store as INVALID
			// with compilation errors is accepted here without complaint.
			record(c, owner(c, m, 2), id(m.group(3)), type, null, null, sql.trim());
		} else if ((m = SYNONYM.matcher(sql)).matches()) {
			record(c, m.group(1) != null ? "PUBLIC" : owner(c, m, 2), id(m.group(3)), "SYNONYM", owner(c, m, 4), id(m.group(5)), null); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ((m = LINK.matcher(sql)).matches()) {
			record(c, m.group(1) != null ? "PUBLIC" : owner(c, m, 2), id(m.group(3)), "DATABASE LINK", id(m.group(4)), m.group(5), null); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ((m = DIRECTORY.matcher(sql)).matches()) {
			update(c, "DELETE FROM SYS.OBJ$ WHERE OBJECT_NAME = ? AND OBJECT_TYPE = 'DIRECTORY'", id(m.group(1))); //$NON-NLS-1$
			record(c, "SYS", id(m.group(1)), "DIRECTORY", null, m.group(2), null); //$NON-NLS-1$ //$NON-NLS-2$
		} else if ((m = MVIEW.matcher(sql)).matches()) {
			// A plain table filled once from the query; unlike an Oracle materialized view, it is
			// never refreshed and does not follow later changes to its sources.
			update(c, "CREATE TABLE " + q(owner(c, m, 1)) + '.' + q(id(m.group(2))) + " AS " + m.group(3)); //$NON-NLS-1$ //$NON-NLS-2$
			record(c, owner(c, m, 1), id(m.group(2)), "MATERIALIZED VIEW", null, null, m.group(3).trim()); //$NON-NLS-1$
		} else if ((m = DROP.matcher(sql)).matches()) {
			String kind = type(m.group(1));
			String owner = kind.startsWith("PUBLIC") ? "PUBLIC" : kind.equals("DIRECTORY") ? "SYS" : owner(c, m, 4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String type = kind.replace("PUBLIC ", "") + (kind.equals("PACKAGE") || kind.equals("TYPE") ? "%" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			if (update(c, "DELETE FROM SYS.OBJ$ WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE LIKE ?", owner, id(m.group(5)), type) == 0) { //$NON-NLS-1$
				throw new SQLException("ORA-04043: object " + id(m.group(5)) + " does not exist", "42000", 4043); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			if (kind.equals("MATERIALIZED VIEW")) { //$NON-NLS-1$
				update(c, "DROP TABLE " + q(owner) + '.' + q(id(m.group(5)))); //$NON-NLS-1$
			}
		} else if ((m = DROP_TABLE.matcher(sql)).matches()) {
			String owner = owner(c, m, 1);
			String table = q(owner) + '.' + q(id(m.group(2)));
			if (m.group(4) != null) {
				update(c, "DROP TABLE " + table + (m.group(3) != null ? " CASCADE" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else {
				UUID u = UUID.randomUUID();
				byte[] b = ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array();
				String bin = "BIN$" + Base64.getEncoder().encodeToString(b) + "$0"; //$NON-NLS-1$ //$NON-NLS-2$
				update(c, "ALTER TABLE " + table + " RENAME TO " + q(bin)); //$NON-NLS-1$ //$NON-NLS-2$
				update(c, "INSERT INTO SYS.RECYCLEBIN$ (OWNER, OBJECT_NAME, ORIGINAL_NAME, TYPE) VALUES (?, ?, ?, 'TABLE')", owner, bin, id(m.group(2))); //$NON-NLS-1$
			}
		} else if ((m = FLASHBACK.matcher(sql)).matches()) {
			String owner = owner(c, m, 1);
			String[] e = dropped(c, owner, id(m.group(2))).get(0);
			update(c, "ALTER TABLE " + q(owner) + '.' + q(e[0]) + " RENAME TO " + q(m.group(3) != null ? id(m.group(3)) : e[1])); //$NON-NLS-1$ //$NON-NLS-2$
			update(c, "DELETE FROM SYS.RECYCLEBIN$ WHERE OWNER = ? AND OBJECT_NAME = ?", owner, e[0]); //$NON-NLS-1$
		} else if ((m = PURGE.matcher(sql)).matches()) {
			String owner = owner(c, m, 1);
			List<String[]> entries = dropped(c, owner, m.group(2) == null ? null : id(m.group(2)));
			for (String[] e : m.group(2) == null ? entries : entries.subList(entries.size() - 1, entries.size())) {
				update(c, "DROP TABLE " + q(owner) + '.' + q(e[0])); //$NON-NLS-1$
				update(c, "DELETE FROM SYS.RECYCLEBIN$ WHERE OWNER = ? AND OBJECT_NAME = ?", owner, e[0]); //$NON-NLS-1$
			}
		} else if ((m = COMPILE.matcher(sql)).matches()) {
			// the object must exist; a view's stored query is checked again (H2 keeps it when a column it uses is renamed), while
			// PL/SQL, kept as text in the stand-in, has nothing to compile
			String type = type(m.group(1)) + (m.group(4) != null ? " BODY" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			try (PreparedStatement ps = c.prepareStatement("SELECT 1 FROM SYS.ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?")) { //$NON-NLS-1$
				ps.setString(1, owner(c, m, 2));
				ps.setString(2, id(m.group(3)));
				ps.setString(3, type);
				if (!ps.executeQuery().next()) {
					throw new SQLException("ORA-04043: object " + id(m.group(3)) + " does not exist", "42000", 4043); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			if (type.equals("VIEW")) { //$NON-NLS-1$
				update(c, "ALTER VIEW " + q(owner(c, m, 2)) + '.' + q(id(m.group(3))) + " RECOMPILE"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			return false;
		}
		return true;
	}

	/** The SQL with calls of package members made calls of their aliases (seed.sql). */
	static String members(String sql) {
		return MEMBER.matcher(sql).replaceAll(r -> Matcher.quoteReplacement(r.group(1) + '.' + q(id(r.group(2)) + '$' + id(r.group(3)))));
	}

	/** The recycle bin entries {bin name, original name} of the owner, newest first; those of one table if named. */
	private static List<String[]> dropped(Connection c, String owner, String name) throws SQLException {
		List<String[]> entries = new ArrayList<>();
		try (PreparedStatement ps = c.prepareStatement("SELECT OBJECT_NAME, ORIGINAL_NAME FROM SYS.RECYCLEBIN$ " //$NON-NLS-1$
				+ "WHERE OWNER = ? AND (CAST(? AS VARCHAR) IS NULL OR ? IN (OBJECT_NAME, ORIGINAL_NAME)) ORDER BY DROPTIME DESC")) { //$NON-NLS-1$
			ps.setString(1, owner);
			ps.setString(2, name);
			ps.setString(3, name);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				entries.add(new String[] { rs.getString(1), rs.getString(2) });
			}
		}
		if (entries.isEmpty() && name != null) {
			throw new SQLException("ORA-38305: object not in RECYCLE BIN", "42000", 38305); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return entries;
	}

	private static void record(Connection c, String owner, String name, String type, String refOwner, String refName, String text)
			throws SQLException {
		update(c, "INSERT INTO SYS.OBJ$ (OWNER, OBJECT_NAME, OBJECT_TYPE, REF_OWNER, REF_NAME, TEXT) VALUES (?, ?, ?, ?, ?, ?)", //$NON-NLS-1$
				owner, name, type, refOwner, refName, text);
	}

	private static int update(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			return ps.executeUpdate();
		}
	}

	private static String type(String keywords) {
		return keywords.toUpperCase(Locale.ROOT).replaceAll("\\s+", " "); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The owner named in group i of a [owner.]name, else the current schema. */
	private static String owner(Connection c, Matcher m, int i) throws SQLException {
		return m.group(i) == null ? c.getSchema() : id(m.group(i));
	}

	/** An Oracle identifier as stored: a quoted one as written, any other in upper case. */
	private static String id(String s) {
		return s == null ? null : s.startsWith("\"") ? s.substring(1, s.length() - 1) : s.toUpperCase(Locale.ROOT); //$NON-NLS-1$
	}

	private static String q(String id) {
		return '"' + id.replace("\"", "\"\"") + '"'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
