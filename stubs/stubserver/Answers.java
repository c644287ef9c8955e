/*
 * Stand-in server (README): the answer shape that the app's callers read: code ("200" for success),
 * message and data, and a page of a list.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public final class Answers {

    private Answers() {
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", "200").put("message", "成功").put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("code", "500").put("message", message).put("data", JSONObject.NULL);
    }

    public static JSONArray array(List<JSONObject> records) {
        return new JSONArray(records);
    }

    /** Page pageNum (from 1) of pageSize records; all records when the request names no page. */
    public static JSONArray page(List<JSONObject> records, Request request) {
        int size = parse(request.param("pageSize"), records.size());
        int from = (parse(request.param("pageNum"), 1) - 1) * size;
        return new JSONArray(records.subList(Math.min(Math.max(from, 0), records.size()), Math.min(Math.max(from, 0) + size, records.size())));
    }

    private static int parse(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
