// Stand-in helper of the Database Cloud Service REST stand-in: a tiny JSON reader and writer
// (objects are LinkedHashMaps, arrays ArrayLists, numbers Long or Double).
package oracle.eclipse.tools.dbaas.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and writes JSON with one cursor over the text, mapping objects to LinkedHashMap, arrays
 * to ArrayList and numbers to Long or Double. It accepts more than the JSON standard does: an
 * unknown escape is kept as its letter, control characters may stand raw in strings, and numbers
 * such as +1 or .5 are read. A non-finite Double is written as NaN or Infinity.
 */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		if (j.skip() < text.length()) {
			throw j.error();
		}
		return v;
	}

	private int skip() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
			i++;
		}
		return i;
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("Malformed JSON at offset " + i); //$NON-NLS-1$
	}

	private Object value() {
		if (skip() >= s.length()) {
			throw error();
		}
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<>();
			i++;
			if (skip() < s.length() && s.charAt(i) == '}') {
				i++;
				return m;
			}
			do {
				skip();
				String k = string();
				expect(':');
				m.put(k, value());
			} while (next(','));
			expect('}');
			return m;
		}
		if (c == '[') {
			List<Object> l = new ArrayList<>();
			i++;
			if (skip() < s.length() && s.charAt(i) == ']') {
				i++;
				return l;
			}
			do {
				l.add(value());
			} while (next(','));
			expect(']');
			return l;
		}
		if (c == '"') {
			return string();
		}
		for (String w : new String[] { "true", "false", "null" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (s.startsWith(w, i)) {
				i += w.length();
				return w.equals("null") ? null : Boolean.valueOf(w); //$NON-NLS-1$
			}
		}
		int b = i;
		while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) { //$NON-NLS-1$
			i++;
		}
		String n = s.substring(b, i);
		try {
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n); //$NON-NLS-1$
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private boolean next(char c) {
		if (skip() < s.length() && s.charAt(i) == c) {
			i++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!next(c)) {
			throw error();
		}
	}

	private String string() {
		if (i >= s.length() || s.charAt(i) != '"') {
			throw error();
		}
		StringBuilder b = new StringBuilder();
		for (i++; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"') {
				i++;
				return b.toString();
			}
			if (c == '\\' && ++i < s.length()) {
				c = s.charAt(i);
				switch (c) {
				case 'n' -> c = '\n';
				case 't' -> c = '\t';
				case 'r' -> c = '\r';
				case 'b' -> c = '\b';
				case 'f' -> c = '\f';
				case 'u' -> {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				}
				default -> { }
				}
			}
			b.append(c);
		}
		throw error();
	}

	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	private static void write(Object v, StringBuilder b) {
		if (v instanceof Map<?, ?> m) {
			b.append('{');
			String sep = ""; //$NON-NLS-1$
			for (Map.Entry<?, ?> e : m.entrySet()) {
				b.append(sep);
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ","; //$NON-NLS-1$
			}
			b.append('}');
		} else if (v instanceof List<?> l) {
			b.append('[');
			for (int k = 0; k < l.size(); k++) {
				b.append(k > 0 ? "," : ""); //$NON-NLS-1$ //$NON-NLS-2$
				write(l.get(k), b);
			}
			b.append(']');
		} else if (v instanceof String str) {
			b.append('"');
			for (char c : str.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < ' ') {
					b.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				} else {
					b.append(c);
				}
			}
			b.append('"');
		} else {
			b.append(v);
		}
	}
}
