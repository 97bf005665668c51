/*
 * A stand-in for the app's backend, which can't be reached: a small HTTP server (the JDK's
 * com.sun.net.httpserver with Gson) that does the backend's work from its own data (seed.json)
 * and keeps what the app creates in memory while it runs.
 * Started by the tests in-process (StubServer.start(0)) or on its own (main, port in args[0]).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {

	/** Gson for replies and data; drops null fields, leaves '=' and '<' as they are. */
	public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** One call of the app, by its path (e.g. "Dorrorio/user/remLogin.do"). */
	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	private final HttpServer http;
	private final Store store;
	private final Map<String, Handler> handlers = new HashMap<>();
	/** swdKey cookie value -> user id */
	private final Map<String, String> sessions = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final AccountApi account;

	private StubServer(HttpServer http, Store store) {
		this.http = http;
		this.store = store;
		account = new AccountApi(this);
		account.register();
		new HomeApi(this).register();
		new GoodsApi(this).register();
		new MineApi(this).register();
		new WalletApi(this).register();
		new ProfileApi(this).register();
		new SchoolApi(this).register();
		http.createContext("/", this::dispatch);
	}

	/** Starts on the given port (0 = a free one) with the seed from stubs/server (or -Dstubserver.dir). */
	public static StubServer start(int port) throws IOException {
		return start(port, defaultDir());
	}

	public static StubServer start(int port, Path dir) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StubServer server = new StubServer(http, Store.load(dir));
		http.start();
		return server;
	}

	private static Path defaultDir() {
		String dir = System.getProperty("stubserver.dir");
		if (dir != null) {
			return Paths.get(dir);
		}
		Path path = Paths.get("stubs", "server");
		return Files.exists(path.resolve("seed.json")) ? path : Paths.get(".");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public Store store() {
		return store;
	}

	public AccountApi account() {
		return account;
	}

	/** Registers the handler of one path (no leading '/'). */
	public void handle(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** The handler of one path, or null. */
	public Handler handler(String path) {
		return handlers.get(path);
	}

	/** A new session for the user; the value goes into the swdKey cookie. */
	public String openSession(String userId) {
		synchronized (store) {
			byte[] bytes = new byte[16];
			random.nextBytes(bytes);
			StringBuilder token = new StringBuilder();
			for (byte b : bytes) {
				token.append(String.format("%02x", b));
			}
			sessions.put(token.toString(), userId);
			return token.toString();
		}
	}

	/** Ends the sessions of the request's swdKey cookies. */
	public void closeSession(Request req) {
		synchronized (store) {
			for (String key : req.cookies("swdKey")) {
				sessions.remove(key);
			}
		}
	}

	/** The user of the request's swdKey cookie, or null. */
	public JsonObject sessionUser(Request req) {
		synchronized (store) {
			for (String key : req.cookies("swdKey")) {
				String userId = sessions.get(key);
				if (userId != null) {
					JsonObject user = store.find("users", "id", userId);
					if (user != null) {
						return user;
					}
				}
			}
			return null;
		}
	}

	/** The user of the swdKey cookie, or else of the userId parameter the call sends, or null. */
	public JsonObject currentUser(Request req) {
		JsonObject user = sessionUser(req);
		String userId = req.param("userId");
		if (user == null && userId != null && !userId.isEmpty()) {
			user = store.find("users", "id", userId);
		}
		return user;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request req = Request.read(exchange);
			Handler handler = handlers.get(req.path);
			synchronized (store) {
				if (handler != null) {
					reply = handler.handle(req);
				} else if (req.path.startsWith("files/") && store.file(req.path.substring(6)) != null) {
					String name = req.path.substring(6);
					reply = Reply.bytes(contentType(name), store.file(name));
				} else {
					System.err.println("[stub server] no handler for " + req.method + " " + req.path);
					reply = Reply.notFound();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.error(e.toString());
		}
		reply.send(exchange);
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = java.net.URLConnection.guessContentTypeFromName(name);
		return type != null ? type : "application/octet-stream";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StubServer server = start(port);
		System.out.println("Stub server listening on " + server.baseUrl());
	}
}
