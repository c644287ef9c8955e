/*
 * Stand-in server (README): the shop's paths, computed from the Store's shop_* tables: goods and their
 * classes, the cart, orders made from the cart (or one goods bought at once), addresses, comments, keeps
 * and messages. Payment is billing: an order is answered as unpaid and stays unpaid (status "0").
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopRoutes {

    /** Orders of at least this much go post-free; others pay CARRIAGE. */
    private static final double FREE_FROM = 99;
    private static final double CARRIAGE = 5;

    private ShopRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/app/shopHome", r -> {
            JSONArray classes = new JSONArray();
            for (JSONObject c : Store.table("shop_classes")) {
                List<JSONObject> goods = Store.where("shop_goods", "bookclass_id", c.optString("bookclass_id"));
                classes.put(copy(c).put("shopBookList", Answers.array(goodsList(goods.subList(0, Math.min(4, goods.size()))))));
            }
            return Answers.ok(one(new JSONObject().put("shopBookClassList", classes)
                    .put("bannerList", Answers.array(Store.where("banners", "type", "shop")))));
        });
        routes.put("/app/shopBookClassList", r -> Answers.ok(Answers.array(Store.table("shop_classes"))));
        routes.put("/app/shopBookListByClass", r ->
                Answers.ok(Answers.page(goodsList(Store.where("shop_goods", "bookclass_id", r.text("bookclass_id"))), r)));
        routes.put("/app/shopSearch", r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : goodsList(Store.table("shop_goods"))) {
                for (String field : new String[]{"book_name", "zzxx", "cbs", "class_name"}) {
                    if (!r.text("keyword").isEmpty() && g.optString(field).contains(r.text("keyword"))) {
                        found.add(g);
                        break;
                    }
                }
            }
            return Answers.ok(Answers.page(found, r));
        });
        routes.put("/app/goodsInfo", r -> {
            JSONObject g = Store.find("shop_goods", "book_id", r.text("book_id"));
            if (g == null) {
                return Answers.fail("商品不存在");
            }
            List<JSONObject> comments = comments(g.optString("book_id"));
            return Answers.ok(one(new JSONObject().put("goodsInfo", goods(g))
                    .put("commentList", new JSONArray(comments.subList(0, Math.min(3, comments.size()))))
                    .put("isKeep", keep(r) == null ? "0" : "1")
                    .put("shopCartCount", String.valueOf(cartCount(r.text("user_id"))))));
        });
        routes.put("/app/goodsContentInfo", r -> {
            JSONObject g = Store.find("shop_goods", "book_id", r.text("book_id"));
            return g == null ? Answers.fail("商品不存在") : Answers.ok(one(new JSONObject().put("nrjj", g.optString("nrjj"))));
        });
        routes.put("/app/goodsCommentList", r -> Answers.ok(Answers.page(comments(r.text("book_id")), r)));
        routes.put("/app/isPraise", r -> {
            JSONObject c = Store.find("shop_comments", "comment_id", r.text("comment_id"));
            if (c == null) {
                return Answers.fail("评价不存在");
            }
            if (ids(c.optString("praisers")).contains(r.text("user_id"))) {
                return Answers.fail("您已经赞过了");
            }
            c.put("praisers", c.optString("praisers") + "," + r.text("user_id")).put("praisenum", String.valueOf(c.optInt("praisenum") + 1));
            return Answers.ok(null).put("message", "点赞成功");
        });
        routes.put("/app/addKeep", r -> {
            if (Store.find("shop_goods", "book_id", r.text("book_id")) == null) {
                return Answers.fail("商品不存在");
            }
            if (keep(r) == null) {
                Store.table("shop_keeps").add(new JSONObject().put("keep_id", String.valueOf(Store.nextId("shop_keeps", "keep_id")))
                        .put("user_id", r.text("user_id")).put("book_id", r.text("book_id")).put("create_time", now()));
            }
            return Answers.ok(null).put("message", "收藏成功");
        });
        routes.put("/app/unKeep", r -> {
            Store.table("shop_keeps").remove(keep(r));
            return Answers.ok(null).put("message", "已取消收藏");
        });

        routes.put("/app/shopCartList", r -> {
            JSONArray lines = new JSONArray();
            for (JSONObject line : Store.where("shop_cart", "user_id", r.text("user_id"))) {
                lines.put(cartLine(line));
            }
            return Answers.ok(one(new JSONObject().put("goodsList", lines)));
        });
        routes.put("/app/addShopCart", r -> {
            if (Store.find("shop_goods", "book_id", r.text("book_id")) == null) {
                return Answers.fail("商品不存在");
            }
            JSONObject line = cart(r.text("user_id"), r.text("book_id"));
            line.put("count", line.optInt("count") + 1);
            return Answers.ok(null).put("message", "已加入购物车");
        });
        routes.put("/app/removeShopCart", r -> {
            JSONObject line = find("shop_cart", r.text("user_id"), "book_id", r.text("book_id"));
            if (line == null || line.optInt("count") <= 1) {
                return Answers.fail("商品不能再减少了");
            }
            line.put("count", line.optInt("count") - 1);
            return Answers.ok(null);
        });
        routes.put("/app/deleteShopCart", r -> {
            List<String> books = ids(r.text("goodsIds"));
            Store.table("shop_cart").removeIf(l -> l.optString("user_id").equals(r.text("user_id")) && books.contains(l.optString("book_id")));
            return Answers.ok(null).put("message", "删除成功");
        });

        routes.put("/app/confirmShopOrder", r -> {
            List<JSONObject> lines = cartLines(r);
            return lines.isEmpty() ? Answers.fail("请选择商品") : Answers.ok(one(confirm(r, lines)));
        });
        routes.put("/app/immediatelyBuy", r -> {
            JSONObject g = Store.find("shop_goods", "book_id", r.text("book_id"));
            return g == null ? Answers.fail("商品不存在")
                    : Answers.ok(one(confirm(r, Collections.singletonList(goods(g).put("count", 1)))));
        });
        routes.put("/app/shopCreateOrder", ShopRoutes::createOrder);
        routes.put("/app/shopOrderInfo", r -> {
            JSONObject o = Store.find("shop_orders", "shop_order_id", r.text("shop_order_id"));
            return o == null ? Answers.fail("订单不存在") : Answers.ok(one(orderInfo(o)));
        });
        routes.put("/app/shopOrderListByAndroid", r -> {
            List<JSONObject> orders = new ArrayList<>();
            for (JSONObject o : Store.where("shop_orders", "user_id", r.text("user_id"))) {
                if ("all".equals(r.text("status")) || o.optString("status").equals(r.text("status"))) {
                    orders.add(0, o);
                }
            }
            JSONArray rows = new JSONArray();
            JSONArray page = Answers.page(orders, r);
            for (int i = 0; i < page.length(); i++) {
                JSONObject o = page.getJSONObject(i);
                rows.put(row(o, "1").put("type", o.optString("type")).put("status", o.optString("status")));
                JSONArray goods = o.getJSONArray("goods");
                for (int j = 0; j < goods.length(); j++) {
                    rows.put(copy(goods.getJSONObject(j)).put("style", "2").put("shop_order_id", o.optString("shop_order_id")));
                }
                rows.put(row(o, "3").put("money", o.optString("money")).put("carriage", o.optString("carriage"))
                        .put("status", o.optString("status")).put("iscomment", o.optString("iscomment")));
            }
            return Answers.ok(rows);
        });
        routes.put("/app/confirmReceipt", r -> {
            JSONObject o = find("shop_orders", r.text("user_id"), "shop_order_id", r.text("shop_order_id"));
            if (o == null || !"1".equals(o.optString("status"))) {
                return Answers.fail("订单不是待收货状态");
            }
            o.put("status", "2");
            return Answers.ok(null).put("message", "已确认收货");
        });
        routes.put("/app/deleteShopOrder", r -> {
            JSONObject o = find("shop_orders", r.text("user_id"), "shop_order_id", r.text("shop_order_id"));
            if (o == null || "1".equals(o.optString("status"))) {
                return Answers.fail("订单不能删除");
            }
            Store.table("shop_orders").remove(o);
            return Answers.ok(null).put("message", "删除成功");
        });
        routes.put("/app/shopOrderAgain", r -> {
            JSONArray added = new JSONArray();
            for (String id : ids(r.text("snapshotIds"))) {
                JSONObject s = snapshot(r.text("user_id"), id);
                if (s != null && Store.find("shop_goods", "book_id", s.optString("book_id")) != null) {
                    JSONObject line = cart(r.text("user_id"), s.optString("book_id"));
                    line.put("count", line.optInt("count") + s.optInt("count"));
                    added.put(line.optString("shopcart_id"));
                }
            }
            return added.length() == 0 ? Answers.fail("商品已下架") : Answers.ok(added);
        });

        routes.put("/app/addressList", r -> Answers.ok(Answers.array(Store.where("shop_addresses", "user_id", r.text("user_id")))));
        routes.put("/app/insertAddress", r -> {
            boolean first = Store.where("shop_addresses", "user_id", r.text("user_id")).isEmpty();
            Store.table("shop_addresses").add(address(r, new JSONObject()
                    .put("address_id", String.valueOf(Store.nextId("shop_addresses", "address_id")))
                    .put("user_id", r.text("user_id")).put("isdefault", first ? "1" : "0")));
            return Answers.ok(null).put("message", "添加成功");
        });
        routes.put("/app/editAddress", r -> {
            JSONObject a = find("shop_addresses", r.text("user_id"), "address_id", r.text("address_id"));
            if (a == null) {
                return Answers.fail("地址不存在");
            }
            address(r, a);
            return Answers.ok(null).put("message", "修改成功");
        });
        routes.put("/app/deleteAddress", r -> {
            JSONObject a = find("shop_addresses", r.text("user_id"), "address_id", r.text("address_id"));
            if (a == null) {
                return Answers.fail("地址不存在");
            }
            Store.table("shop_addresses").remove(a);
            return Answers.ok(null).put("message", "删除成功");
        });
        routes.put("/app/isDefault", r -> {
            JSONObject a = find("shop_addresses", r.text("user_id"), "address_id", r.text("address_id"));
            if (a == null) {
                return Answers.fail("地址不存在");
            }
            for (JSONObject other : Store.where("shop_addresses", "user_id", r.text("user_id"))) {
                other.put("isdefault", other == a ? "1" : "0");
            }
            return Answers.ok(null).put("message", "已设为默认地址");
        });

        routes.put("/app/myCommentList", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject c : Store.where("shop_comments", "user_id", r.text("user_id"))) {
                JSONObject g = Store.find("shop_goods", "book_id", c.optString("book_id"));
                mine.add(0, comment(c).put("book_name", g == null ? "" : g.optString("book_name"))
                        .put("price", g == null ? "" : g.optString("sell_price")).put("imgpath", g == null ? "" : g.optString("imgpath")));
            }
            return Answers.ok(Answers.page(mine, r));
        });
        routes.put("/app/deleteGoodsComment", r -> {
            JSONObject c = find("shop_comments", r.text("user_id"), "comment_id", r.text("comment_id"));
            if (c == null) {
                return Answers.fail("评价不存在");
            }
            Store.table("shop_comments").remove(c);
            return Answers.ok(null).put("message", "删除成功");
        });
        routes.put("/app/addComment", r -> {
            JSONObject o = find("shop_orders", r.text("user_id"), "shop_order_id", r.text("shop_order_id"));
            if (o == null || !"2".equals(o.optString("status")) || "1".equals(o.optString("iscomment"))) {
                return Answers.fail("该订单不能评价");
            }
            JSONArray items = new JSONArray(r.text("json"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject s = snapshot(r.text("user_id"), item.optString("snapshot_id"));
                if (s == null || item.optString("content").trim().isEmpty()) {
                    return Answers.fail("请输入完整的商品评价");
                }
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                Store.table("shop_comments").add(new JSONObject()
                        .put("comment_id", String.valueOf(Store.nextId("shop_comments", "comment_id")))
                        .put("book_id", snapshot(r.text("user_id"), item.optString("snapshot_id")).optString("book_id"))
                        .put("user_id", r.text("user_id")).put("shop_order_id", o.optString("shop_order_id"))
                        .put("content", item.optString("content")).put("stars", item.optString("star"))
                        .put("praisenum", "0").put("create_time", now()));
            }
            o.put("iscomment", "1").put("pack_stars", r.text("pack_stars")).put("logistics_stars", r.text("logistics_stars"))
                    .put("service_stars", r.text("service_stars"));
            return Answers.ok(null).put("message", "评价成功");
        });
        routes.put("/app/leaveMessage", r -> {
            if (r.text("message").isEmpty()) {
                return Answers.fail("请输入留言内容");
            }
            Store.table("shop_messages").add(new JSONObject().put("message_id", String.valueOf(Store.nextId("shop_messages", "message_id")))
                    .put("user_id", r.text("user_id")).put("message", r.text("message")).put("create_time", now()));
            return Answers.ok(null).put("message", "提交成功");
        });
    }

    /** An order from the cart lines named (shopCartIds), one goods (book_id, count) or an unpaid order again (shop_order_id). */
    private static Object createOrder(Request r) throws JSONException {
        if (r.text("receiver").isEmpty() || r.text("phone").isEmpty() || r.text("address").isEmpty()) {
            return Answers.fail("请选择收货地址");
        }
        JSONObject order;
        if (r.param("shop_order_id") != null) {
            order = find("shop_orders", r.text("user_id"), "shop_order_id", r.text("shop_order_id"));
            if (order == null || !"0".equals(order.optString("status"))) {
                return Answers.fail("订单不是待付款状态");
            }
        } else {
            List<JSONObject> lines;
            if (r.param("shopCartIds") != null) {
                lines = cartLines(r);
            } else {
                JSONObject g = Store.find("shop_goods", "book_id", r.text("book_id"));
                int count = Math.max(1, parse(r.text("count")));
                lines = g == null ? Collections.<JSONObject>emptyList() : Collections.singletonList(goods(g).put("count", count));
            }
            if (lines.isEmpty()) {
                return Answers.fail("请选择商品");
            }
            int id = Store.nextId("shop_orders", "shop_order_id");
            int snapshot = 0;
            for (JSONObject o : Store.table("shop_orders")) {
                for (int i = 0; i < o.getJSONArray("goods").length(); i++) {
                    snapshot = Math.max(snapshot, o.getJSONArray("goods").getJSONObject(i).optInt("snapshot_id"));
                }
            }
            JSONArray goods = new JSONArray();
            double money = 0;
            for (JSONObject line : lines) {
                goods.put(new JSONObject().put("snapshot_id", String.valueOf(++snapshot)).put("book_id", line.optString("book_id"))
                        .put("book_name", line.optString("book_name")).put("sell_price", line.optString("sell_price"))
                        .put("count", line.optInt("count")).put("imgpath", line.optString("imgpath")));
                money += line.optDouble("sell_price") * line.optInt("count");
            }
            double carriage = carriage(money);
            order = new JSONObject().put("shop_order_id", String.valueOf(id)).put("user_id", r.text("user_id"))
                    .put("order_num", new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%06d", id))
                    .put("type", "1").put("status", "0").put("iscomment", "0").put("goods", goods)
                    .put("money", money(money)).put("carriage", money(carriage)).put("paymoney", money(money + carriage))
                    .put("create_time", now()).put("pay_time", "");
            Store.table("shop_orders").add(order);
            for (JSONObject line : lines) {
                Store.table("shop_cart").remove(Store.find("shop_cart", "shopcart_id", line.optString("shopcart_id")));
            }
        }
        order.put("receiver", r.text("receiver")).put("phone", r.text("phone")).put("address", r.text("address"))
                .put("pay_method", r.text("pay_method"));
        // billing: the payment request of an unpaid order, for the payment stand-in; nothing here pays it
        String num = order.optString("order_num");
        // The wxpay answer holds fixed app id, partner id and sign values and reuses the order
        // number as its nonce, whereas a WeChat Pay app payment needs the merchant's app id and a
        // signature computed over these fields. The other answer's orderInfo carries only
        // out_trade_no, total_amount and subject, while an Alipay app order string also carries
        // app_id and a sign.
        JSONObject pay = "wxpay".equals(r.text("pay_method"))
                ? new JSONObject().put("appid", "wx-unpaid").put("partnerid", "unpaid").put("prepay_id", "prepay-" + num)
                        .put("noncestr", num).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "unsigned")
                : new JSONObject().put("orderInfo", "out_trade_no=" + num + "&total_amount=" + order.optString("paymoney") + "&subject=半月商城");
        return Answers.ok(one(pay.put("shop_order_id", order.optString("shop_order_id"))));
    }

    private static JSONObject confirm(Request r, List<JSONObject> lines) throws JSONException {
        double money = 0;
        for (JSONObject line : lines) {
            money += line.optDouble("sell_price") * line.optInt("count");
        }
        JSONObject address = new JSONObject();
        for (JSONObject a : Store.where("shop_addresses", "user_id", r.text("user_id"))) {
            if (address.length() == 0 || "1".equals(a.optString("isdefault"))) {
                address = a;
            }
        }
        return new JSONObject().put("goodsList", new JSONArray(lines)).put("amountPrice", money(money))
                .put("carriage", money(carriage(money))).put("address", address);
    }

    /** The user's cart lines named by shopCartIds, with their goods. */
    private static List<JSONObject> cartLines(Request r) throws JSONException {
        List<JSONObject> lines = new ArrayList<>();
        for (String id : ids(r.text("shopCartIds"))) {
            JSONObject line = find("shop_cart", r.text("user_id"), "shopcart_id", id);
            if (line != null) {
                lines.add(cartLine(line));
            }
        }
        return lines;
    }

    private static JSONObject cartLine(JSONObject line) throws JSONException {
        JSONObject g = Store.find("shop_goods", "book_id", line.optString("book_id"));
        return goods(g).put("shopcart_id", line.optString("shopcart_id")).put("count", line.optInt("count"));
    }

    /** The user's cart line of the goods, added with count 0 when there is none. */
    private static JSONObject cart(String user, String book) throws JSONException {
        JSONObject line = find("shop_cart", user, "book_id", book);
        if (line == null) {
            line = new JSONObject().put("shopcart_id", String.valueOf(Store.nextId("shop_cart", "shopcart_id")))
                    .put("user_id", user).put("book_id", book).put("count", 0);
            Store.table("shop_cart").add(line);
        }
        return line;
    }

    private static int cartCount(String user) {
        int count = 0;
        for (JSONObject line : Store.where("shop_cart", "user_id", user)) {
            count += line.optInt("count");
        }
        return count;
    }

    private static JSONObject orderInfo(JSONObject o) throws JSONException {
        JSONObject info = copy(o).put("goodsSnapshotList", o.getJSONArray("goods"));
        info.remove("goods");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < o.getJSONArray("goods").length(); i++) {
            ids.add(o.getJSONArray("goods").getJSONObject(i).optString("snapshot_id"));
        }
        return info.put("snapshotIds", String.join(",", ids));
    }

    private static JSONObject snapshot(String user, String id) throws JSONException {
        for (JSONObject o : Store.where("shop_orders", "user_id", user)) {
            for (int i = 0; i < o.getJSONArray("goods").length(); i++) {
                if (o.getJSONArray("goods").getJSONObject(i).optString("snapshot_id").equals(id)) {
                    return o.getJSONArray("goods").getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static JSONObject row(JSONObject order, String style) throws JSONException {
        return new JSONObject().put("style", style).put("shop_order_id", order.optString("shop_order_id"));
    }

    /** The goods with its class name and number of comments. */
    private static JSONObject goods(JSONObject g) throws JSONException {
        JSONObject c = Store.find("shop_classes", "bookclass_id", g.optString("bookclass_id"));
        return copy(g).put("class_name", c == null ? "" : c.optString("class_name"))
                .put("commentnum", String.valueOf(Store.where("shop_comments", "book_id", g.optString("book_id")).size()));
    }

    private static List<JSONObject> goodsList(List<JSONObject> records) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : records) {
            list.add(goods(g));
        }
        return list;
    }

    /** The goods' comments, newest first, with their writers' names and pictures. */
    private static List<JSONObject> comments(String book) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : Store.where("shop_comments", "book_id", book)) {
            list.add(0, comment(c));
        }
        return list;
    }

    private static JSONObject comment(JSONObject c) throws JSONException {
        JSONObject user = Store.find("users", "user_id", c.optString("user_id"));
        JSONObject shown = copy(c).put("user_name", user == null ? "匿名用户" : user.optString("user_name"))
                .put("head_img", user == null ? "" : user.optString("head_img"));
        shown.remove("praisers");
        return shown;
    }

    private static JSONObject keep(Request r) {
        return find("shop_keeps", r.text("user_id"), "book_id", r.text("book_id"));
    }

    private static JSONObject address(Request r, JSONObject a) throws JSONException {
        return a.put("receiver", r.text("receiver")).put("phone", r.text("phone")).put("area", r.text("area")).put("address", r.text("address"));
    }

    /** The user's record in the table whose field has the value, or null. */
    private static JSONObject find(String table, String user, String field, String value) {
        for (JSONObject record : Store.where(table, "user_id", user)) {
            if (record.optString(field).equals(value)) {
                return record;
            }
        }
        return null;
    }

    private static double carriage(double money) {
        return money >= FREE_FROM ? 0 : CARRIAGE;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static List<String> ids(String list) {
        return new ArrayList<>(Arrays.asList(list.replace(" ", "").split(",")));
    }

    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JSONArray one(JSONObject record) {
        return new JSONArray().put(record);
    }

    private static JSONObject copy(JSONObject record) throws JSONException {
        return new JSONObject(record.toString());
    }
}
