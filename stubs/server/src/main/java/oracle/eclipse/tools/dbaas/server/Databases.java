// Stand-in for the Oracle databases of DBaaS instances: an H2 TCP server on 127.0.0.1 with one in-memory
// database in Oracle mode per instance, holding the admin user SYSTEM, the data dictionary (dictionary.sql), the
// user HR and one user with a sample schema (seed.sql).
package oracle.eclipse.tools.dbaas.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

import org.h2.tools.Server;

final class Databases {

	private final Server tcp;
	private final String user;
	private final String password;
	private final Map<String, Connection> admin = new HashMap<>();

	Databases(int port, String user, String password) throws SQLException {
		System.setProperty("h2.bindAddress", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		tcp = Server.createTcpServer("-tcpPort", String.valueOf(port)).start(); //$NON-NLS-1$
		this.user = user.toUpperCase(Locale.ROOT);
		this.password = password;
	}

	int port() {
		return tcp.getPort();
	}

	/** Creates the database the driver stand-in reaches as service {@code service}. */
	void create(String service, String adminPassword) throws SQLException, IOException {
		String name = service.toUpperCase(Locale.ROOT);
		Connection c = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle", "SYSTEM", adminPassword); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		admin.put(name, c);
		try (Statement st = c.createStatement()) {
			st.execute("CREATE SCHEMA SYSTEM AUTHORIZATION SYSTEM"); //$NON-NLS-1$
			try (PreparedStatement ps = c.prepareStatement("CREATE USER \"" + user + "\" PASSWORD ?")) { //$NON-NLS-1$ //$NON-NLS-2$
				ps.setString(1, password);
				ps.execute();
			}
			st.execute("CREATE SCHEMA \"" + user + "\" AUTHORIZATION \"" + user + '"'); //$NON-NLS-1$ //$NON-NLS-2$
			run(st, "dictionary.sql"); //$NON-NLS-1$
		}
		// the seed goes through the driver stand-in as SYSTEM (H2 lets only admins create triggers), in the user's schema
		Properties p = new Properties();
		p.setProperty("user", "SYSTEM"); //$NON-NLS-1$ //$NON-NLS-2$
		p.setProperty("password", adminPassword); //$NON-NLS-1$
		try (Connection u = new OracleDriver().connect("jdbc:oracle:thin:@//127.0.0.1:" + port() + '/' + service, p); //$NON-NLS-1$
				Statement st = u.createStatement()) {
			u.setSchema(user);
			run(st, "seed.sql"); //$NON-NLS-1$
		}
	}

	/** Runs the statements of a script beside this class; a line holding only "/" ends each. */
	private static void run(Statement st, String script) throws SQLException, IOException {
		String text;
		try (InputStream in = Databases.class.getResourceAsStream(script)) {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String sql : text.replaceAll("(?m)^--.*$", "").split("(?m)^/\\s*$")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (!sql.isBlank()) {
				st.execute(sql.trim());
			}
		}
	}

	/** Stop refuses new connections and closes open ones; start lets them in again. */
	void setRunning(String service, boolean running) throws SQLException {
		exec(service, running ? "SET EXCLUSIVE 0" : "SET EXCLUSIVE 2"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	void drop(String service) throws SQLException {
		exec(service, "SHUTDOWN"); //$NON-NLS-1$
		admin.remove(service.toUpperCase(Locale.ROOT));
	}

	private void exec(String service, String sql) throws SQLException {
		try (Statement st = admin.get(service.toUpperCase(Locale.ROOT)).createStatement()) {
			st.execute(sql);
		}
	}

	void close() {
		for (String name : admin.keySet().toArray(new String[0])) {
			try {
				drop(name);
			} catch (SQLException e) {
				System.err.println(e);
			}
		}
		tcp.stop();
	}
}
