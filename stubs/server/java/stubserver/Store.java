package stubserver;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Backend stand-in: In-memory state of the stand-in, loaded from seed.json: every top-level array of the seed is a
 * collection of JsonObject records. Servlets read and change the lists directly; a collection that
 * does not exist yet is created empty on first use. Seed strings "@now", "@now+N", "@now-N" become
 * epoch seconds (as text) at load time, so live lessons and deadlines stay current.
 */
public class Store {

	public final Map<String, List<JsonObject>> data = new LinkedHashMap<String, List<JsonObject>>();
	/** Uploaded files by path (e.g. /upload/1.jpg). */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Last SMS code sent to each tel by login/tels.html. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	int uploads;

	public Store() throws Exception {
		JsonObject seed;
		Reader r = openSeed();
		try {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		} finally {
			r.close();
		}
		long now = now();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			if (!e.getValue().isJsonArray()) {
				continue; // e.g. "_comment"
			}
			List<JsonObject> l = list(e.getKey());
			for (JsonElement el : e.getValue().getAsJsonArray()) {
				l.add(resolveNow(el, now).getAsJsonObject());
			}
		}
	}

	private static Reader openSeed() throws Exception {
		String p = System.getProperty("stubserver.seed");
		File f = new File(p != null ? p : "stubs/server/seed.json");
		if (f.isFile()) {
			return Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8);
		}
		InputStream in = Store.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IllegalStateException("seed not found: " + f.getAbsolutePath());
		}
		return new InputStreamReader(in, StandardCharsets.UTF_8);
	}

	private static JsonElement resolveNow(JsonElement el, long now) {
		if (el.isJsonObject()) {
			JsonObject o = el.getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				e.setValue(resolveNow(e.getValue(), now));
			}
		} else if (el.isJsonArray()) {
			JsonArray a = el.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, resolveNow(a.get(i), now));
			}
		} else if (el.isJsonPrimitive() && el.getAsJsonPrimitive().isString() && el.getAsString().startsWith("@now")) {
			String off = el.getAsString().substring(4).replace("+", "");
			return new JsonPrimitive(String.valueOf(now + (off.isEmpty() ? 0 : Long.parseLong(off))));
		}
		return el;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** The collection, created empty if new. */
	public List<JsonObject> list(String coll) {
		List<JsonObject> l = data.get(coll);
		if (l == null) {
			l = new ArrayList<JsonObject>();
			data.put(coll, l);
		}
		return l;
	}

	/** First record whose field equals value (compared as text), or null. */
	public JsonObject find(String coll, String field, String value) {
		for (JsonObject o : list(coll)) {
			if (value != null && value.equals(str(o, field))) {
				return o;
			}
		}
		return null;
	}

	/** Records matching every field/filter pair; an empty or missing filter value matches all (see match). */
	public List<JsonObject> filter(String coll, String... fieldFilterPairs) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : list(coll)) {
			boolean ok = true;
			for (int i = 0; ok && i < fieldFilterPairs.length; i += 2) {
				ok = match(o, fieldFilterPairs[i], fieldFilterPairs[i + 1]);
			}
			if (ok) {
				out.add(o);
			}
		}
		return out;
	}

	/** Max numeric "id" of the collection + 1. */
	public int nextId(String coll) {
		int max = 0;
		for (JsonObject o : list(coll)) {
			if (o.has("id")) {
				max = Math.max(max, o.get("id").getAsInt());
			}
		}
		return max + 1;
	}

	/** The account of a login type ("1" teacher, "2" student) and user name, or null. */
	public JsonObject account(String type, String user) {
		if ("1".equals(type)) {
			return find("teachers", "user", user);
		}
		if ("2".equals(type)) {
			return find("students", "user", user);
		}
		return null;
	}

	/** The field as text (numbers too), or null when missing or null. */
	public static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** True when the filter is empty or null (no filter), or equals the field as text. */
	public static boolean match(JsonObject o, String field, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(str(o, field));
	}

	/** Page (1-based, text as sent; bad or missing = 1) of the list. */
	public static List<JsonObject> page(List<JsonObject> l, String page, int size) {
		int p = 1;
		try {
			p = Math.max(1, Integer.parseInt(page));
		} catch (RuntimeException e) {
			// keep 1
		}
		int from = Math.min(l.size(), (p - 1) * size);
		return new ArrayList<JsonObject>(l.subList(from, Math.min(l.size(), from + size)));
	}
}
