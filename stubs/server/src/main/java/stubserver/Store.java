/*
 * A stand-in for the app's backend, which can't be reached: the stand-in server's data.
 * It starts from seed.json (one JSON object, one key per kind of thing: users, version, ...)
 * and the files under files/, and keeps everything the app creates in memory while it runs,
 * so what one call changes the next call sees. Handlers run one at a time (synchronized on it).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class Store {

	private final JsonObject data;
	private final Map<String, byte[]> files = new HashMap<>();

	private Store(JsonObject data) {
		this.data = data;
	}

	/** Reads dir/seed.json and every file of dir/files/. */
	static Store load(Path dir) throws IOException {
		String seed = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8);
		Store store = new Store(JsonParser.parseString(seed).getAsJsonObject());
		Path filesDir = dir.resolve("files");
		if (Files.isDirectory(filesDir)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(filesDir)) {
				for (Path file : stream) {
					if (Files.isRegularFile(file)) {
						store.putFile(file.getFileName().toString(), Files.readAllBytes(file));
					}
				}
			}
		}
		return store;
	}

	/** The whole state: the seed's keys, and what the handlers added. */
	public JsonObject data() {
		return data;
	}

	/** The array under the key (an empty one is added when there is none). */
	public synchronized JsonArray array(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonArray());
		}
		return data.getAsJsonArray(key);
	}

	/** The object under the key (an empty one is added when there is none). */
	public synchronized JsonObject object(String key) {
		if (!data.has(key)) {
			data.add(key, new JsonObject());
		}
		return data.getAsJsonObject(key);
	}

	/** The first object of the array whose field, as text, equals value; or null. */
	public synchronized JsonObject find(String arrayKey, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : array(arrayKey)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && value.equals(o.get(field).getAsString())) {
				return o;
			}
		}
		return null;
	}

	/** A new id for the array: one more than the greatest numeric "id" in it. */
	public synchronized String nextId(String arrayKey) {
		long max = 0;
		for (JsonElement e : array(arrayKey)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("id")) {
				try {
					max = Math.max(max, Long.parseLong(o.get("id").getAsString()));
				} catch (NumberFormatException ignored) {
				}
			}
		}
		return String.valueOf(max + 1);
	}

	/** Keeps the bytes under the name; the server serves them at files/<name>. */
	public synchronized void putFile(String name, byte[] bytes) {
		files.put(name, bytes);
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}
}
