// Stand-in for the Oracle thin JDBC driver: accepts jdbc:oracle:thin:@//host:port/service and hands on
// to the H2 database of that service on the database stand-in (H2 TCP server), in the user's schema; the
// Oracle statements H2 lacks are run by OracleSql, which also maps package members in statements and calls.
package oracle.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@//"; //$NON-NLS-1$

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		int slash = rest.indexOf('/');
		if (slash < 0) {
			throw new SQLException("Invalid connect descriptor: " + url); //$NON-NLS-1$
		}
		String host = rest.substring(0, slash);
		if (host.indexOf(':') < 0) {
			host += ":1521"; //$NON-NLS-1$
		}
		String service = rest.substring(slash + 1).toUpperCase(Locale.ROOT);
		Connection c = new org.h2.Driver().connect("jdbc:h2:tcp://" + host + "/mem:" + service + ";MODE=Oracle", info); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String user = info.getProperty("user"); //$NON-NLS-1$
		if (user != null) {
			c.setSchema(user.toUpperCase(Locale.ROOT));
		}
		return (Connection) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, m, args) -> {
					if (m.getName().equals("prepareCall")) { //$NON-NLS-1$
						args[0] = OracleSql.members((String) args[0]);
					}
					Object result = invoke(c, m, args);
					// Only statements from createStatement go through OracleSql; prepareStatement
					// and prepareCall hand their SQL to H2 (prepareCall after mapping package
					// members), while the Oracle driver runs such DDL through any of them.
					return result instanceof DatabaseMetaData md ? metaData(md)
							: result instanceof Statement s && m.getName().equals("createStatement") ? statement(c, s) : result; //$NON-NLS-1$
				});
	}

	/** A statement whose execute and executeUpdate calls go to OracleSql first. */
	private static Statement statement(Connection c, Statement s) {
		return (Statement) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { Statement.class }, (proxy, m, args) -> {
			Class<?> r = m.getReturnType();
			if (m.getName().startsWith("execute") && args != null && args[0] instanceof String sql) { //$NON-NLS-1$
				if ((r == boolean.class || r == int.class || r == long.class) && OracleSql.run(c, sql)) {
					return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0 : (Object) 0L;
				}
				args[0] = OracleSql.members(sql);
			}
			return invoke(s, m, args);
		});
	}

	/**
	 * Metadata whose getProcedureColumns takes a package as catalog, as Oracle's does, and names and types each parameter
	 * as the routine's PL/SQL declares it (H2 numbers the parameters of the Java methods behind the routines P1, P2...).
	 */
	private static DatabaseMetaData metaData(DatabaseMetaData md) {
		return (DatabaseMetaData) Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class }, (proxy, m, args) -> {
			if (!m.getName().equals("getProcedureColumns")) { //$NON-NLS-1$
				return invoke(md, m, args);
			}
			String unit = (String) args[2];
			if (args[0] instanceof String p && !p.isEmpty() && !p.equals(md.getConnection().getCatalog())) {
				unit = p;
				args = new Object[] { null, args[1], p + '$' + args[2], args[3] };
			}
			List<String[]> declared = new ArrayList<>();
			try (PreparedStatement ps = md.getConnection().prepareStatement("SELECT TEXT FROM SYS.ALL_SOURCE WHERE OWNER = ? AND NAME = ?")) { //$NON-NLS-1$
				ps.setString(1, (String) args[1]);
				ps.setString(2, unit);
				ResultSet src = ps.executeQuery();
				Matcher d = src.next() ? Pattern.compile("(?is)\\b(?:PROCEDURE|FUNCTION)\\s+\"?" + Pattern.quote(String.valueOf(args[2]).replaceFirst(".*\\$", "")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "\"?\\s*\\(([^)]*)\\)").matcher(src.getString(1)) : null; //$NON-NLS-1$
				if (d != null && d.find()) {
					Matcher a = Pattern.compile("(?i)(\\w+)\\s+(?:IN\\s+OUT\\s+|IN\\s+|OUT\\s+)?(\\w+)").matcher(d.group(1)); //$NON-NLS-1$
					while (a.find()) {
						declared.add(new String[] { a.group(1).toUpperCase(Locale.ROOT), a.group(2).toUpperCase(Locale.ROOT) });
					}
				}
			}
			ResultSet rs = (ResultSet) invoke(md, m, args);
			return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { ResultSet.class }, (p, rm, ra) -> {
				if (rm.getName().equals("getString") && ra[0] instanceof String c && (c.equals("COLUMN_NAME") || c.equals("TYPE_NAME")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						&& rs.getString("COLUMN_NAME").matches("P\\d+")) { //$NON-NLS-1$ //$NON-NLS-2$
					int i = Integer.parseInt(rs.getString("COLUMN_NAME").substring(1)) - 1; //$NON-NLS-1$
					if (i < declared.size()) {
						return declared.get(i)[c.equals("COLUMN_NAME") ? 0 : 1]; //$NON-NLS-1$
					}
				}
				return invoke(rs, rm, ra);
			});
		});
	}

	private static Object invoke(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only the //host[:port]/service form is accepted; the Oracle thin driver also takes
		// host:port:SID and TNS descriptor URLs.
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 12;
	}

	@Override
	public int getMinorVersion() {
		return 1;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
