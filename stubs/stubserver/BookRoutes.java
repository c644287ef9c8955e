/* Stand-in server (README): the paths of one part of the app, computed from the Store. */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Books, their classes and recommended classes, the books in each site's cabinets, collections
 * (keeps), book comments, banners, and the cabinet door. Tables: books (its "sites" name the sites
 * whose cabinets hold a copy), book_classes, recommend_classes, keeps, book_comments, banners, and
 * door_openings (the doors opened); it reads users, sites and appointments.
 */
final class BookRoutes {

    private BookRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/app/bookClass", request -> Answers.ok(Answers.array(Store.table("book_classes"))));
        routes.put("/app/bookList", request -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject book : books(request.text("bookclass_id"), "")) {
                boolean inStock = book.optJSONArray("sites").length() > 0;
                if ((!"true".equals(request.text("is_warehouse")) || inStock)
                        && (book.optString("book_name") + book.optString("zzxx")).contains(request.text("keyword"))) {
                    found.add(brief(book));
                }
            }
            return Answers.ok(Answers.page(found, request));
        });
        routes.put("/app/goodBookClass", request -> {
            JSONArray classes = new JSONArray();
            for (JSONObject recommended : Store.table("recommend_classes")) {
                List<JSONObject> books = briefs(books("", recommended.optString("recommendclass_id")));
                classes.put(new JSONObject(recommended.toString()).put("bookList", Answers.array(books.subList(0, Math.min(6, books.size())))));
            }
            return Answers.ok(classes);
        });
        routes.put("/app/goodBookList", request ->
                Answers.ok(Answers.page(briefs(books(request.text("bookclass_id"), request.text("recommendclass_id"))), request)));
        routes.put("/app/siteBook", request -> {
            JSONObject site = Store.find("sites", "site_id", request.text("site_id"));
            if (site == null) {
                return Answers.fail("站点不存在");
            }
            JSONArray classes = new JSONArray();
            for (JSONObject bookClass : Store.table("book_classes")) {
                List<JSONObject> books = atSite(books(bookClass.optString("bookclass_id"), ""), site);
                if (!books.isEmpty()) {
                    classes.put(new JSONObject(bookClass.toString()).put("site_id", site.optString("site_id")).put("bookList", Answers.array(books)));
                }
            }
            return Answers.ok(classes);
        });
        routes.put("/app/siteBookList", request -> {
            JSONObject site = Store.find("sites", "site_id", request.text("site_id"));
            if (site == null) {
                return Answers.fail("站点不存在");
            }
            return Answers.ok(Answers.page(atSite(books(request.text("bookclass_id"), ""), site), request));
        });
        routes.put("/app/bookDetail", request -> detail(book(request), request, false));
        routes.put("/app/newBookDetail", request -> detail(book(request), request, true));
        routes.put("/app/insertKeep", request -> {
            JSONObject book = book(request);
            if (book == null || user(request) == null) {
                return Answers.fail(book == null ? "书籍不存在" : "用户不存在");
            }
            if (keep(request.text("user_id"), book) != null) {
                return Answers.fail("已收藏该书籍");
            }
            synchronized (Store.class) {
                Store.table("keeps").add(new JSONObject().put("keep_id", String.valueOf(Store.nextId("keeps", "keep_id")))
                        .put("user_id", request.text("user_id")).put("book_id", book.optString("book_id")));
            }
            return Answers.ok(null).put("message", "收藏成功");
        });
        routes.put("/app/deleteKeep", request -> {
            JSONObject book = book(request);
            JSONObject keep = book == null ? null : keep(request.text("user_id"), book);
            if (keep == null) {
                return Answers.fail("未收藏该书籍");
            }
            synchronized (Store.class) {
                Store.table("keeps").remove(keep);
            }
            return Answers.ok(null).put("message", "已取消收藏");
        });
        routes.put("/app/getKeep", request -> {
            List<JSONObject> kept = new ArrayList<>();
            for (JSONObject keep : Store.where("keeps", "user_id", request.text("user_id"))) {
                JSONObject book = Store.find("books", "book_id", keep.optString("book_id"));
                if (book != null) {
                    kept.add(brief(book));
                }
            }
            return Answers.ok(Answers.array(kept));
        });
        routes.put("/app/commentBook", request -> {
            JSONObject book = book(request);
            if (book == null || user(request) == null) {
                return Answers.fail(book == null ? "书籍不存在" : "用户不存在");
            }
            if (request.text("content").isEmpty()) {
                return Answers.fail("请输入评价");
            }
            synchronized (Store.class) {
                Store.table("book_comments").add(new JSONObject()
                        .put("comment_id", String.valueOf(Store.nextId("book_comments", "comment_id")))
                        .put("book_id", book.optString("book_id")).put("user_id", request.text("user_id"))
                        .put("content", request.text("content")).put("stars", request.text("stars"))
                        .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("praisenum", "0"));
            }
            return Answers.ok(null).put("message", "评论成功");
        });
        routes.put("/app/newBookList", request -> {
            List<JSONObject> books = briefs(Store.table("books"));
            books.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
            return Answers.ok(Answers.page(books, request));
        });
        routes.put("/app/getBanner", request -> Answers.ok(Answers.array(Store.where("banners", "type", request.text("type")))));
        routes.put("/app/openTheDoor", request -> openDoor(request, 0));
        routes.put("/app/openTheDoorOne", request -> openDoor(request, 1));
    }

    /** The books of a book class and of a recommended class (either left empty: any). */
    private static List<JSONObject> books(String bookclassId, String recommendclassId) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (Store.class) {
            for (JSONObject book : Store.table("books")) {
                if ((bookclassId.isEmpty() || bookclassId.equals(book.optString("bookclass_id")))
                        && (recommendclassId.isEmpty() || recommendclassId.equals(book.optString("recommendclass_id")))) {
                    found.add(book);
                }
            }
        }
        return found;
    }

    private static List<JSONObject> atSite(List<JSONObject> books, JSONObject site) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject book : books) {
            if (contains(book.optJSONArray("sites"), site.optString("site_id"))) {
                found.add(brief(book));
            }
        }
        return found;
    }

    /** The book that the request names: book_id, else isbn, else book_name. */
    private static JSONObject book(Request request) {
        if (!request.text("book_id").isEmpty()) {
            return Store.find("books", "book_id", request.text("book_id"));
        }
        JSONObject book = request.text("isbn").isEmpty() ? null : Store.find("books", "isbn", request.text("isbn"));
        return book != null ? book : Store.find("books", "book_name", request.text("book_name"));
    }

    private static JSONObject user(Request request) {
        return Store.find("users", "user_id", request.text("user_id"));
    }

    private static JSONObject keep(String userId, JSONObject book) {
        for (JSONObject keep : Store.where("keeps", "user_id", userId)) {
            if (keep.optString("book_id").equals(book.optString("book_id"))) {
                return keep;
            }
        }
        return null;
    }

    /** A book as lists show it, with its score and the count of its comments. */
    private static JSONObject brief(JSONObject book) throws JSONException {
        List<JSONObject> comments = Store.where("book_comments", "book_id", book.optString("book_id"));
        double stars = 0;
        for (JSONObject comment : comments) {
            stars += comment.optDouble("stars", 0);
        }
        JSONObject brief = new JSONObject(book.toString());
        brief.remove("sites");
        return brief.put("book_score", comments.isEmpty() ? "0" : String.valueOf(Math.round(stars * 10 / comments.size()) / 10.0))
                .put("evaluatenum", String.valueOf(comments.size()))
                .put("is_instock", String.valueOf(book.optJSONArray("sites").length()));
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> briefs(List<JSONObject> books) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject book : books) {
            found.add(brief(book));
        }
        return found;
    }

    /** One record: the book's detail, its comments (a page of them when paged) and its sites. */
    private static JSONObject detail(JSONObject book, Request request, boolean paged) throws JSONException {
        if (book == null) {
            return Answers.fail("书籍不存在");
        }
        String userId = request.text("user_id");
        int appointments = 0;
        for (JSONObject appointment : Store.where("appointments", "user_id", userId)) {
            if (book.optString("book_id").equals(appointment.optString("book_id")) || book.optString("isbn").equals(appointment.optString("isbn"))) {
                appointments++;
            }
        }
        JSONObject detail = brief(book).put("is_keep", keep(userId, book) == null ? "0" : "1").put("is_appointment", String.valueOf(appointments));
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject comment : Store.where("book_comments", "book_id", book.optString("book_id"))) {
            JSONObject user = Store.find("users", "user_id", comment.optString("user_id"));
            comments.add(new JSONObject(comment.toString()).put("user_name", user == null ? "" : user.optString("user_name"))
                    .put("head_img", user == null ? "" : user.optString("head_img")));
        }
        comments.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        JSONArray sites = new JSONArray();
        for (int i = 0; i < book.optJSONArray("sites").length(); i++) {
            JSONObject site = Store.find("sites", "site_id", book.optJSONArray("sites").optString(i));
            if (site != null) {
                sites.put(site);
            }
        }
        return Answers.ok(new JSONArray().put(new JSONObject().put("bookDetail", detail)
                .put("bookComment", paged ? Answers.page(comments, request) : Answers.array(comments)).put("bookSite", sites)));
    }

    /**
     * The cabinet door (a device): recorded as opened only when the user exists, has paid the
     * deposit and has the balance that the caller checks (openTheDoor: not below 0; openTheDoorOne:
     * at least 1 yuan), and site_no ("site--cabinet") names a cabinet of a site that exists.
     */
    private static JSONObject openDoor(Request request, double leastMoney) throws JSONException {
        JSONObject user = user(request);
        if (user == null) {
            return Answers.fail("用户不存在");
        }
        if (!user.optString("deposit_state").contains("1")) {
            return Answers.fail("请先缴纳押金");
        }
        if (user.optDouble("money", 0) < leastMoney) {
            return Answers.fail("当前账户余额不足，无法开柜");
        }
        String[] siteNo = request.text("site_no").split("--");
        JSONObject site = Store.find("sites", "site_no", siteNo[0]);
        if (site == null || siteNo.length < 2 || !contains(site.optJSONArray("cabinets"), siteNo[1])) {
            return Answers.fail("柜门不存在");
        }
        synchronized (Store.class) {
            Store.table("door_openings").add(new JSONObject().put("user_id", request.text("user_id"))
                    .put("site_no", siteNo[0]).put("cabinet", siteNo[1])
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        return Answers.ok(null).put("message", "柜门已开启");
    }
}
