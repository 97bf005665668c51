/*
 * A stand-in for the app's backend, which can't be reached: one reply of the stand-in server.
 * The app reads a JSON object {code, message, data[, total]}: code 0 success, 1 a failure whose
 * message it shows, 3 not logged in. A few calls want another shape (raw), and files are bytes.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class Reply {

	private static final String JSON = "application/json;charset=UTF-8";

	private final int status;
	private final String contentType;
	private final JsonObject envelope;
	private final byte[] body;
	private final List<String[]> headers = new ArrayList<>();

	private Reply(int status, String contentType, JsonObject envelope, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.envelope = envelope;
		this.body = body;
	}

	/** {code, message[, data]}: data (anything Gson can write) is left out when null. */
	public static Reply of(int code, String message, Object data) {
		JsonObject json = new JsonObject();
		json.addProperty("code", code);
		json.addProperty("message", message);
		if (data != null) {
			json.add("data", data instanceof JsonElement ? ((JsonElement) data).deepCopy() : StubServer.GSON.toJsonTree(data));
		}
		return new Reply(200, JSON, json, null);
	}

	/** code 0 with data (no data key when null). */
	public static Reply ok(Object data) {
		return of(0, "操作成功", data);
	}

	/** code 0 with a message the app shows, and data (no data key when null). */
	public static Reply ok(String message, Object data) {
		return of(0, message, data);
	}

	/** code 1: a failure whose message the app shows. */
	public static Reply fail(String message) {
		return of(1, message, null);
	}

	/** code 3: not logged in; the data key is there (null), as GetUserInfo looks for it. */
	public static Reply notLoggedIn() {
		Reply reply = of(3, "请先登录", null);
		reply.envelope.add("data", JsonNull.INSTANCE);
		return reply;
	}

	/** Adds total (the full count of a paged list) to a {code, message, data} reply. */
	public Reply total(int total) {
		envelope.addProperty("total", total);
		return this;
	}

	/** Any other JSON shape (a bare array, ...), written by Gson as it is. */
	public static Reply raw(Object json) {
		return new Reply(200, JSON, null, StubServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] bytes) {
		return new Reply(200, contentType, null, bytes);
	}

	static Reply notFound() {
		return new Reply(404, "text/plain;charset=UTF-8", null, "not found".getBytes(StandardCharsets.UTF_8));
	}

	static Reply error(String text) {
		return new Reply(500, "text/plain;charset=UTF-8", null, text.getBytes(StandardCharsets.UTF_8));
	}

	/** An extra response header, e.g. Set-Cookie. */
	public Reply header(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	void send(HttpExchange exchange) throws IOException {
		// the envelope's own toString keeps an explicit null data
		byte[] bytes = envelope != null ? envelope.toString().getBytes(StandardCharsets.UTF_8) : body;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		for (String[] header : headers) {
			exchange.getResponseHeaders().add(header[0], header[1]);
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
