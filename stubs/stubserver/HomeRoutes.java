/*
 * Stand-in server (README): the paths of the home page, search, sites and news, computed from the Store
 * (tables sites, news, messages, hot_words; appointments of the wallet part; books of the books part).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class HomeRoutes {

    /** nearbySite answers the sites within this many metres, nearest first. */
    static final double NEARBY_METRES = 10000;

    private HomeRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/app/index", request -> {
            JSONObject panels = new JSONObject()
                    .put("zxxx", Answers.array(first(messagesOf(request.text("user_id")), 4)))
                    .put("xblj", Answers.array(first(newest("news", "pubdate"), 2)));
            return Answers.ok(Answers.array(List.of(panels)));
        });
        routes.put("/app/messageList", request -> Answers.ok(Answers.page(messagesOf(request.text("user_id")), request)));
        routes.put("/app/xbljList", request -> Answers.ok(Answers.page(newest("news", "pubdate"), request)));
        routes.put("/app/show", request -> {
            JSONObject news = Store.find("news", "newsinfo_id", request.text("newsinfo_id"));
            if (news == null) {
                return null;
            }
            return "<html><head><meta charset=\"utf-8\"><title>" + news.optString("title") + "</title></head><body><h3>"
                    + news.optString("title") + "</h3><p>" + news.optString("pubdate") + "</p><p>" + news.optString("content")
                    + "</p></body></html>";
        });
        routes.put("/app/hotSearch", request -> {
            List<JSONObject> words = new ArrayList<>(Store.table("hot_words"));
            words.sort(Comparator.comparingInt((JSONObject w) -> w.optInt("count")).reversed());
            return Answers.ok(Answers.array(first(words, 8)));
        });
        routes.put("/app/search", request -> {
            String keyword = request.text("keyword");
            if (keyword.isEmpty()) {
                return Answers.fail("请输入搜索关键字");
            }
            List<JSONObject> books = new ArrayList<>();
            for (JSONObject book : Store.table("books")) {
                if (book.optString("book_name").contains(keyword) || book.optString("zzxx").contains(keyword)) {
                    books.add(book);
                }
            }
            List<JSONObject> sites = new ArrayList<>();
            for (JSONObject site : Store.table("sites")) {
                if (site.optString("site_name").contains(keyword) || site.optString("site_address").contains(keyword)) {
                    sites.add(site(site));
                }
            }
            countSearch(keyword);
            JSONObject found = new JSONObject().put("bookList", Answers.array(books)).put("siteList", Answers.array(sites));
            return Answers.ok(Answers.array(List.of(found)));
        });
        routes.put("/app/zddh", request -> {
            List<JSONObject> sites = new ArrayList<>();
            for (JSONObject site : Store.table("sites")) {
                sites.add(site(site));
            }
            return Answers.ok(Answers.array(sites));
        });
        routes.put("/app/nearbySite", request -> {
            double[] here = lngLat(request.text("coordinate"));
            if (here == null) {
                return Answers.fail("坐标有误");
            }
            List<JSONObject> near = new ArrayList<>();
            for (JSONObject site : Store.table("sites")) {
                double[] there = lngLat(site.optString("coordinate"));
                double metres = there == null ? Double.MAX_VALUE : metres(here, there);
                if (metres <= NEARBY_METRES) {
                    near.add(site(site).put("distance", Math.round(metres)));
                }
            }
            near.sort(Comparator.comparingLong(s -> s.optLong("distance")));
            return Answers.ok(Answers.array(near));
        });
        routes.put("/app/insertAppointment", HomeRoutes::insertAppointment);
    }

    private static Object insertAppointment(Request request) throws JSONException {
        if (Store.find("users", "user_id", request.text("user_id")) == null) {
            return Answers.fail("请先登录");
        }
        JSONObject site = Store.find("sites", "site_id", request.text("site_id"));
        if (site == null) {
            return Answers.fail("站点不存在");
        }
        JSONObject book = request.param("book_id") != null
                ? Store.find("books", "book_id", request.text("book_id"))
                : Store.find("books", "isbn", request.text("isbn"));
        String bookName = book != null ? book.optString("book_name") : request.text("book_name");
        if (bookName.isEmpty()) {
            return Answers.fail("图书不存在");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JSONObject appointment = new JSONObject()
                .put("appointment_id", String.valueOf(Store.nextId("appointments", "appointment_id")))
                .put("user_id", request.text("user_id"))
                .put("book_id", book != null ? book.optString("book_id") : "")
                .put("book_name", bookName)
                .put("isbn", book != null ? book.optString("isbn") : request.text("isbn"))
                .put("site_id", site.optString("site_id"))
                .put("site_name", site.optString("site_name"))
                .put("state", "0")
                .put("create_time", now)
                .put("dynamic", new JSONArray().put(new JSONObject().put("create_time", now).put("content", "您的订单开始处理")));
        synchronized (Store.class) {
            Store.table("appointments").add(appointment);
        }
        return Answers.ok(appointment);
    }

    /** The messages to everyone ("0") and to the user, newest first. */
    private static List<JSONObject> messagesOf(String userId) {
        List<JSONObject> messages = new ArrayList<>(Store.where("messages", "user_id", "0"));
        if (!userId.isEmpty() && !"0".equals(userId)) {
            messages.addAll(Store.where("messages", "user_id", userId));
        }
        messages.sort(Comparator.comparing((JSONObject m) -> m.optString("create_time")).reversed());
        return messages;
    }

    private static List<JSONObject> newest(String table, String field) {
        List<JSONObject> records = new ArrayList<>(Store.table(table));
        records.sort(Comparator.comparing((JSONObject r) -> r.optString(field)).reversed());
        return records;
    }

    private static List<JSONObject> first(List<JSONObject> records, int count) {
        return records.subList(0, Math.min(count, records.size()));
    }

    /** A site as the app reads it: its fields without the cabinets (the door paths read those). */
    private static JSONObject site(JSONObject site) throws JSONException {
        JSONObject copy = new JSONObject(site.toString());
        copy.remove("cabinets");
        return copy;
    }

    /** Each search counts for its keyword among the hot words. */
    private static synchronized void countSearch(String keyword) throws JSONException {
        JSONObject word = Store.find("hot_words", "hotkeyword", keyword);
        if (word == null) {
            word = new JSONObject().put("hotword_id", String.valueOf(Store.nextId("hot_words", "hotword_id"))).put("hotkeyword", keyword).put("count", 0);
            synchronized (Store.class) {
                Store.table("hot_words").add(word);
            }
        }
        word.put("count", word.optInt("count") + 1);
    }

    /** "longitude,latitude" as {longitude, latitude}, or null. */
    private static double[] lngLat(String coordinate) {
        String[] parts = coordinate.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double metres(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[1]), lat2 = Math.toRadians(b[1]);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b[0] - a[0]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
