/*
 * A stand-in for the app's backend, which can't be reached: one request to the stand-in server.
 * Parameters come from the query string and the body alike (urlencoded form, or multipart/form-data
 * whose file parts are kept as bytes); cookies are read from the Cookie headers.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {

	/** One file part of a multipart body. */
	public static final class Part {
		public final String name;
		public final String filename;
		public final String contentType;
		public final byte[] bytes;

		Part(String name, String filename, String contentType, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	public final String method;
	/** the path without its leading '/', e.g. "Dorrorio/user/remLogin.do" */
	public final String path;
	private final HttpExchange exchange;
	private final Map<String, List<String>> params = new LinkedHashMap<>();
	private final Map<String, Part> files = new LinkedHashMap<>();

	private Request(HttpExchange exchange) {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		String p = exchange.getRequestURI().getPath();
		path = p.startsWith("/") ? p.substring(1) : p;
	}

	static Request read(HttpExchange exchange) throws IOException {
		Request req = new Request(exchange);
		req.parseUrlencoded(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			req.parseMultipart(body, boundary(type));
		} else if (body.length > 0 && (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			req.parseUrlencoded(new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	/** The first value of the parameter, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	public String param(String name, String defaultValue) {
		String value = param(name);
		return value != null ? value : defaultValue;
	}

	public List<String> params(String name) {
		List<String> values = params.get(name);
		return values != null ? values : Collections.<String>emptyList();
	}

	public Map<String, List<String>> params() {
		return params;
	}

	/** The file part of that field name, or null. */
	public Part file(String name) {
		return files.get(name);
	}

	public Map<String, Part> files() {
		return files;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** Every value of the named cookie in the Cookie headers. */
	public List<String> cookies(String name) {
		List<String> values = new ArrayList<>();
		List<String> headers = exchange.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String pair : header.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
						values.add(pair.substring(eq + 1).trim());
					}
				}
			}
		}
		return values;
	}

	/** The page of list that the parameters pageNo (from 1) and pageSize (10 when not sent) ask for. */
	public <T> List<T> page(List<T> list) {
		int size = Integer.parseInt(param("pageSize", "10"));
		int from = Math.min(list.size(), (Integer.parseInt(param("pageNo", "1")) - 1) * size);
		return list.subList(from, Math.min(list.size(), from + size));
	}

	/** An absolute URL of this server for the path, as the caller reached it (its Host header). */
	public String absoluteUrl(String relativePath) {
		String host = header("Host");
		if (host == null) {
			host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
		}
		return "http://" + host + "/" + relativePath;
	}

	private void add(String name, String value) {
		params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
	}

	private void parseUrlencoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq >= 0 ? pair.substring(0, eq) : pair;
			String value = eq >= 0 ? pair.substring(eq + 1) : "";
			add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String boundary(String contentType) {
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				String b = piece.substring(9);
				if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) {
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // the closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int headersEnd = indexOf(body, headerEnd, start);
			if (headersEnd < 0) {
				break;
			}
			int end = indexOf(body, next, headersEnd + 4);
			if (end < 0) {
				break;
			}
			String name = null;
			String filename = null;
			String type = null;
			for (String line : new String(body, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					Matcher m = NAME.matcher(line);
					if (m.find()) {
						name = m.group(1);
					}
					m = FILENAME.matcher(line);
					if (m.find()) {
						filename = m.group(1);
					}
				} else if (lower.startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
			if (name != null) {
				if (filename != null) {
					files.put(name, new Part(name, filename, type, content));
				} else {
					add(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
