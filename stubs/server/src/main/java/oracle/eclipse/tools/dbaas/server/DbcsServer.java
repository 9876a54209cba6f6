// Stand-in for the Database Cloud Service REST service (it provisions machines): an HTTP server on 127.0.0.1
// serving /paas/service/dbcs/api/v1.1/instances/{domain}[/{service}] from memory; each instance gets a database.
package oracle.eclipse.tools.dbaas.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class DbcsServer {

	private static final String PATH = "/paas/service/dbcs/api/v1.1/instances/"; //$NON-NLS-1$
	private static final String NAME = "[A-Za-z][A-Za-z0-9_-]*"; //$NON-NLS-1$
	private static final String[] LIST_FIELDS = { "service_name", "version", "status", "description", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"identity_domain", "creation_time", "created_by", "service_uri" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	private static final Map<String, String> MEMORY = Map.of("oc3", "7.5 GB", "oc4", "15 GB", "oc5", "30 GB", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"oc6", "60 GB", "oc1m", "15 GB", "oc2m", "30 GB", "oc3m", "60 GB"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	private final Map<String, List<String>> opts = new HashMap<>();
	private final Map<String, Map<String, Object>> instances = new LinkedHashMap<>();
	private Databases databases;
	private int created;

	private String opt(String key, String def) {
		List<String> v = opts.get(key);
		return v != null ? v.get(v.size() - 1) : System.getProperty("dbcs." + key, def); //$NON-NLS-1$
	}

	public static void main(String[] args) throws Exception {
		DbcsServer s = new DbcsServer();
		for (int k = 0; k + 1 < args.length; k += 2) {
			if (!args[k].startsWith("--")) { //$NON-NLS-1$
				throw new IllegalArgumentException("Expected --option value, got " + args[k]); //$NON-NLS-1$
			}
			s.opts.computeIfAbsent(args[k].substring(2), x -> new ArrayList<>()).add(args[k + 1]);
		}
		s.start();
	}

	private void start() throws Exception {
		databases = new Databases(Integer.parseInt(opt("db-port", "1521")), opt("db-user", "DEMO"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				opt("db-password", "demo")); //$NON-NLS-1$ //$NON-NLS-2$
		String domain = opt("domain", "mydomain"); //$NON-NLS-1$ //$NON-NLS-2$
		int port = Integer.parseInt(opt("port", "7080")); //$NON-NLS-1$ //$NON-NLS-2$
		for (String name : opts.getOrDefault("instance", List.of())) { //$NON-NLS-1$
			create(domain, Map.of("serviceName", name), opt("user", "cloud.admin"), "127.0.0.1:" + port); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); //$NON-NLS-1$
		http.createContext(PATH, this::handle);
		http.start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			http.stop(0);
			databases.close();
		}));
		System.out.println("DBCS stand-in: REST http://127.0.0.1:" + http.getAddress().getPort() + PATH //$NON-NLS-1$
				+ ", database 127.0.0.1:" + databases.port()); //$NON-NLS-1$
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object body;
		try {
			String[] p = ex.getRequestURI().getPath().substring(PATH.length()).split("/"); //$NON-NLS-1$
			String method = ex.getRequestMethod();
			String auth = "Basic " + Base64.getEncoder().encodeToString((opt("user", "cloud.admin") + ':' //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ opt("password", "Welcome1#")).getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
			String key = String.join("/", p); //$NON-NLS-1$
			Map<String, Object> inst = instances.get(key);
			// Only the one configured user and password are accepted, and X-ID-TENANT-NAME must
			// equal the domain in the path; the real service checks the users of the identity
			// domain instead.
			if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization")) //$NON-NLS-1$
					|| !p[0].equals(ex.getRequestHeaders().getFirst("X-ID-TENANT-NAME"))) { //$NON-NLS-1$
				ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"dbcs\""); //$NON-NLS-1$ //$NON-NLS-2$
				code = 401;
				body = error("Unauthorized for identity domain " + p[0]); //$NON-NLS-1$
			} else if (p.length == 1 && method.equals("GET")) { //$NON-NLS-1$
				List<Object> list = new ArrayList<>();
				for (Map.Entry<String, Map<String, Object>> e : instances.entrySet()) {
					if (e.getKey().startsWith(p[0] + '/')) {
						Map<String, Object> m = new LinkedHashMap<>();
						for (String f : LIST_FIELDS) {
							m.put(f, e.getValue().get(f));
						}
						list.add(m);
					}
				}
				body = Map.of("service_type", "dbaas", "services", list); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} else if (p.length == 1 && method.equals("POST")) { //$NON-NLS-1$
				String json = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				body = create(p[0], Json.parse(json), opt("user", "cloud.admin"), ex.getRequestHeaders().getFirst("Host")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				code = 202;
			} else if (p.length != 2 || inst == null) {
				code = 404;
				body = error("Service instance " + key + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (method.equals("GET")) { //$NON-NLS-1$
				body = inst;
			} else if (method.equals("DELETE")) { //$NON-NLS-1$
				databases.drop(database(inst));
				instances.remove(key);
				code = 202;
				body = Map.of();
			} else if (method.equals("POST")) { //$NON-NLS-1$
				Object req = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String state = String.valueOf(req instanceof Map<?, ?> m ? m.get("lifecycleState") : null); //$NON-NLS-1$
				boolean start = state.equalsIgnoreCase("start") || state.equalsIgnoreCase("restart"); //$NON-NLS-1$ //$NON-NLS-2$
				if (!start && !state.equalsIgnoreCase("stop")) { //$NON-NLS-1$
					code = 400;
					body = error("Unknown lifecycleState " + state); //$NON-NLS-1$
				} else {
					String db = database(inst);
					if (!state.equalsIgnoreCase("start")) { //$NON-NLS-1$
						databases.setRunning(db, false);
					}
					if (start) {
						databases.setRunning(db, true);
					}
					inst.put("status", start ? "Running" : "Stopped"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					code = 202;
					body = inst;
				}
			} else {
				code = 405;
				body = error("Method not allowed: " + method); //$NON-NLS-1$
			}
		} catch (IllegalStateException e) {
			code = 409;
			body = error(e.getMessage());
		} catch (IllegalArgumentException | ClassCastException e) {
			code = 400;
			body = error("Bad request: " + e.getMessage()); //$NON-NLS-1$
		} catch (Exception e) {
			code = 500;
			body = error(e.toString());
		}
		byte[] out = Json.write(body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, Object> error(String message) {
		return Map.of("message", message); //$NON-NLS-1$
	}

	/** The service name of an instance's database: PDB.domain.cloudN (N counts creations; it holds no service name). */
	private static String database(Map<String, Object> inst) {
		return (String) inst.get("db_service"); //$NON-NLS-1$
	}

	private static String str(Map<?, ?> m, String key, String def) {
		Object v = m.get(key);
		return v == null ? def : v.toString();
	}

	/** Creates an instance (running at once) and its database; answers the instance or an error. */
	private Map<String, Object> create(String domain, Object request, String createdBy, String host) throws Exception {
		Map<?, ?> req = (Map<?, ?>) request;
		Map<?, ?> db = Map.of();
		if (req.get("parameters") instanceof List<?> l && !l.isEmpty()) { //$NON-NLS-1$
			db = (Map<?, ?>) l.get(0);
		}
		String name = str(req, "serviceName", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String sid = str(db, "sid", "ORCL"); //$NON-NLS-1$ //$NON-NLS-2$
		String pdb = str(db, "pdbName", "PDB1"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!name.matches(NAME) || !sid.matches(NAME) || !pdb.matches(NAME) || !domain.matches("[\\w.-]+")) { //$NON-NLS-1$
			throw new IllegalArgumentException("invalid serviceName, sid, pdbName or identity domain"); //$NON-NLS-1$
		}
		Map<String, Object> i = new LinkedHashMap<>();
		if (instances.containsKey(domain + '/' + name)) {
			throw new IllegalStateException("Service instance " + name + " already exists in identity domain " + domain); //$NON-NLS-1$ //$NON-NLS-2$
		}
		i.put("service_name", name); //$NON-NLS-1$
		i.put("identity_domain", domain); //$NON-NLS-1$
		i.put("pdbName", pdb); //$NON-NLS-1$
		i.put("db_service", pdb + '.' + domain + ".cloud" + ++created); //$NON-NLS-1$ //$NON-NLS-2$
		String service = database(i);
		databases.create(service, str(db, "adminPassword", opt("admin-password", "Welcome1#"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String port = String.valueOf(databases.port());
		String site = opt("site", "local"); //$NON-NLS-1$ //$NON-NLS-2$
		// A missing field gets a default here, whereas the real service rejects a create request
		// that lacks its required fields, such as shape or version.
		String shape = str(req, "shape", "oc3"); //$NON-NLS-1$ //$NON-NLS-2$
		i.put("version", str(req, "version", "12.1.0.2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The instance is Running as soon as it exists; the real service answers 202 while
		// provisioning goes on and reports another status until it ends.
		i.put("status", "Running"); //$NON-NLS-1$ //$NON-NLS-2$
		i.put("description", str(req, "description", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("creation_time", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()); //$NON-NLS-1$
		i.put("created_by", createdBy); //$NON-NLS-1$
		i.put("service_uri", "http://" + host + PATH + domain + '/' + name); //$NON-NLS-1$ //$NON-NLS-2$
		i.put("edition", str(req, "edition", "EE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("level", str(req, "level", "PAAS")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("num_nodes", 1); //$NON-NLS-1$
		i.put("shape", shape); //$NON-NLS-1$
		i.put("memory", MEMORY.getOrDefault(shape, "7.5 GB")); //$NON-NLS-1$ //$NON-NLS-2$
		i.put("subscriptionType", str(req, "subscriptionType", "HOURLY")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("billingFrequency", i.get("subscriptionType")); //$NON-NLS-1$ //$NON-NLS-2$
		i.put("backup_destination", str(db, "backupDestination", "NONE")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("cloud_storage_container", str(db, "cloudStorageContainer", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("compute_site_name", site); //$NON-NLS-1$
		i.put("location", site); //$NON-NLS-1$
		i.put("sid", sid); //$NON-NLS-1$
		i.put("listenerPort", databases.port()); //$NON-NLS-1$
		i.put("connect_descriptor", name + ':' + port + '/' + service); //$NON-NLS-1$
		i.put("connect_descriptor_with_public_ip", opt("public-ip", "127.0.0.1") + ':' + port + '/' + service); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		i.put("public_ip", opt("public-ip", "127.0.0.1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		instances.put(domain + '/' + name, i);
		return i;
	}
}
