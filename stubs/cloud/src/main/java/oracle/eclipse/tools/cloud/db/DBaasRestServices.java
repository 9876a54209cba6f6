// Stand-in for the DBaaS REST client: list, view, create, start/stop/restart and delete instances through the
// Database Cloud Service REST API (Basic auth, X-ID-TENANT-NAME), with a tiny JSON reader and writer.
package oracle.eclipse.tools.cloud.db;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import oracle.eclipse.tools.cloud.profile.ICloudProfile;

public final class DBaasRestServices {

	private static final String PATH = "/paas/service/dbcs/api/v1.1/instances/"; //$NON-NLS-1$

	private DBaasRestServices() {
	}

	/** The names of the connection's DBaaS services. */
	public static List<String> listDBaasInstances(ICloudProfile profile, String restUrl) throws IOException {
		final List<String> names = new ArrayList<>();
		final Object services = ((Map<?, ?>) call(profile, "GET", restUrl, null, null)).get("services"); //$NON-NLS-1$ //$NON-NLS-2$
		if (services instanceof List<?> l) {
			for (Object s : l) {
				names.add((String) ((Map<?, ?>) s).get("service_name")); //$NON-NLS-1$
			}
		}
		return names;
	}

	public static DatabaseProperties viewDBaasInstance(ICloudProfile profile, String serviceName, String restUrl) throws IOException {
		return new DatabaseProperties((Map<?, ?>) call(profile, "GET", restUrl, serviceName, null)); //$NON-NLS-1$
	}

	public static void createDBaasInstance(ICloudProfile profile, NewDBaasInstance instance, String restUrl) throws IOException {
		final Map<String, Object> db = new LinkedHashMap<>();
		db.put("type", "db"); //$NON-NLS-1$ //$NON-NLS-2$
		db.put("adminPassword", instance.getAdminPassword().content()); //$NON-NLS-1$
		db.put("sid", instance.getSid().content()); //$NON-NLS-1$
		db.put("pdbName", instance.getPdbName().content()); //$NON-NLS-1$
		db.put("usableStorage", instance.getUsableStorage().content()); //$NON-NLS-1$
		db.put("backupDestination", instance.getBackupDestination().content()); //$NON-NLS-1$
		final Map<String, Object> body = new LinkedHashMap<>();
		body.put("serviceName", instance.getServiceName().content()); //$NON-NLS-1$
		body.put("version", instance.getVersion().content()); //$NON-NLS-1$
		body.put("level", instance.getLevel().content()); //$NON-NLS-1$
		body.put("edition", instance.getEdition().content()); //$NON-NLS-1$
		body.put("subscriptionType", instance.getSubscriptionType().content()); //$NON-NLS-1$
		body.put("description", instance.getDescription().content()); //$NON-NLS-1$
		body.put("shape", instance.getShape().content()); //$NON-NLS-1$
		body.put("vmPublicKeyText", instance.getPublicKeyText().content()); //$NON-NLS-1$
		body.put("parameters", List.of(db)); //$NON-NLS-1$
		call(profile, "POST", restUrl, null, body); //$NON-NLS-1$
	}

	public static void startStopDBaasInstance(ICloudProfile profile, String serviceName, DBaasInstanceOperations op, String restUrl)
			throws IOException {
		call(profile, "POST", restUrl, serviceName, Map.of("lifecycleState", op.name().toLowerCase())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static void deleteDBaasInstance(ICloudProfile profile, String serviceName, String restUrl) throws IOException {
		call(profile, "DELETE", restUrl, serviceName, null); //$NON-NLS-1$
	}

	/** Sends one request; answers the parsed JSON body, or throws with the server's message on a non-2xx answer. */
	private static Object call(ICloudProfile profile, String method, String restUrl, String service, Object body) throws IOException {
		final String domain = profile.getIdentityDomain().content();
		final String base = restUrl.endsWith("/") ? restUrl.substring(0, restUrl.length() - 1) : restUrl; //$NON-NLS-1$
		final HttpURLConnection c = (HttpURLConnection) URI
				.create(base + PATH + encode(domain) + (service == null ? "" : '/' + encode(service))).toURL().openConnection(); //$NON-NLS-1$
		try {
			c.setConnectTimeout(30000);
			c.setReadTimeout(60000);
			c.setRequestMethod(method);
			final String auth = profile.getUserName().content() + ':' + profile.getPassword().content();
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(UTF_8))); //$NON-NLS-1$ //$NON-NLS-2$
			c.setRequestProperty("X-ID-TENANT-NAME", domain); //$NON-NLS-1$
			c.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
				try (OutputStream out = c.getOutputStream()) {
					out.write(write(body).getBytes(UTF_8));
				}
			}
			final int code = c.getResponseCode();
			final InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
			final String text = in == null ? "" : new String(in.readAllBytes(), UTF_8); //$NON-NLS-1$
			if (code / 100 != 2) {
				String message = text;
				try {
					if (new Reader(text).value() instanceof Map<?, ?> m && m.get("message") != null) { //$NON-NLS-1$
						message = String.valueOf(m.get("message")); //$NON-NLS-1$
					}
				} catch (RuntimeException e) {
					// not JSON: the text is the message
				}
				throw new IOException(method + ' ' + c.getURL() + ": HTTP " + code + ' ' + message); //$NON-NLS-1$
			}
			return text.isBlank() ? Map.of() : new Reader(text).value();
		} finally {
			c.disconnect();
		}
	}

	private static String encode(String segment) {
		return URLEncoder.encode(segment, UTF_8).replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String write(Object v) {
		if (v instanceof Map<?, ?> m) {
			final StringJoiner j = new StringJoiner(",", "{", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			m.forEach((k, x) -> {
				if (x != null) {
					j.add(write(k) + ':' + write(x));
				}
			});
			return j.toString();
		}
		if (v instanceof List<?> l) {
			final StringJoiner j = new StringJoiner(",", "[", "]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			l.forEach(x -> j.add(write(x)));
			return j.toString();
		}
		if (v == null || v instanceof Boolean || v instanceof Number) {
			return String.valueOf(v);
		}
		final StringBuilder b = new StringBuilder("\""); //$NON-NLS-1$
		for (char ch : v.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch)); //$NON-NLS-1$
			} else {
				b.append(ch);
			}
		}
		return b.append('"').toString();
	}

	/** Reads JSON into Map, List, String, Boolean and null; numbers are kept as their text. */
	private static final class Reader {
		private final String s;
		private int i;

		Reader(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				final boolean object = c == '{';
				final Map<String, Object> map = new LinkedHashMap<>();
				final List<Object> list = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == (object ? '}' : ']')) {
					i++;
				} else {
					do {
						if (object) {
							final String key = (String) value();
							skip();
							i++; // ':'
							map.put(key, value());
						} else {
							list.add(value());
						}
						skip();
					} while (s.charAt(i++) == ',');
				}
				return object ? map : list;
			}
			if (c == '"') {
				final StringBuilder b = new StringBuilder();
				for (i++; (c = s.charAt(i++)) != '"';) {
					if (c == '\\') {
						c = s.charAt(i++);
						switch (c) {
						case 'n' -> c = '\n';
						case 't' -> c = '\t';
						case 'r' -> c = '\r';
						case 'b' -> c = '\b';
						case 'f' -> c = '\f';
						case 'u' -> {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						}
						default -> {
							// '"', '\\' and '/' stand for themselves
						}
						}
					}
					b.append(c);
				}
				return b.toString();
			}
			final int start = i;
			while (i < s.length() && ",:}] \t\r\n".indexOf(s.charAt(i)) < 0) { //$NON-NLS-1$
				i++;
			}
			final String token = s.substring(start, i);
			return switch (token) {
			case "true" -> Boolean.TRUE; //$NON-NLS-1$
			case "false" -> Boolean.FALSE; //$NON-NLS-1$
			case "null" -> null; //$NON-NLS-1$
			default -> token;
			};
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}
	}
}
