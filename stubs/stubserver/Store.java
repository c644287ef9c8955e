/*
 * Stand-in server (README): the seeded store. Each table is a JSON array of records in
 * stubserver/data/<table>.json, loaded on first use and changed in memory by the routes;
 * reset() brings every table back to its seed.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    private static final Map<String, List<JSONObject>> tables = new HashMap<>();

    private Store() {
    }

    public static synchronized List<JSONObject> table(String name) {
        List<JSONObject> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            try (InputStream in = Store.class.getResourceAsStream("data/" + name + ".json")) {
                if (in != null) {
                    JSONArray seed = new JSONArray(new String(StubServer.read(in), StandardCharsets.UTF_8));
                    for (int i = 0; i < seed.length(); i++) {
                        table.add(seed.getJSONObject(i));
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("table " + name, e);
            }
            tables.put(name, table);
        }
        return table;
    }

    public static synchronized void reset() {
        tables.clear();
    }

    /** The first record whose field has the value (compared as text), or null. */
    public static synchronized JSONObject find(String name, String field, Object value) {
        for (JSONObject record : table(name)) {
            if (String.valueOf(value).equals(record.optString(field))) {
                return record;
            }
        }
        return null;
    }

    /** The records whose field has the value (compared as text). */
    public static synchronized List<JSONObject> where(String name, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject record : table(name)) {
            if (String.valueOf(value).equals(record.optString(field))) {
                found.add(record);
            }
        }
        return found;
    }

    /** One more than the largest numeric value of the field in the table. */
    public static synchronized int nextId(String name, String field) {
        int max = 0;
        for (JSONObject record : table(name)) {
            max = Math.max(max, record.optInt(field));
        }
        return max + 1;
    }
}
