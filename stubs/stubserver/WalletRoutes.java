/*
 * Stand-in server (README): appointments, loans, collections, wallet, bills and orders, computed
 * from the Store. Payment is billing: an order is created unpaid and nothing here pays it.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class WalletRoutes {

    private WalletRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/app/getAppointment", request -> user(request) == null ? Answers.fail("用户不存在")
                : Answers.ok(Answers.page(newest("appointments", request), request)));
        routes.put("/app/getAppointmentDynamic", request -> {
            JSONObject appointment = Store.find("appointments", "appointment_id", request.text("appointment_id"));
            if (appointment == null) {
                return Answers.fail("预约不存在");
            }
            JSONArray dynamic = appointment.optJSONArray("dynamic");
            return Answers.ok(dynamic != null ? dynamic : new JSONArray().put(new JSONObject()
                    .put("create_time", appointment.optString("create_time")).put("content", "您的预约已提交，等待处理")));
        });
        routes.put("/app/rentLog", request -> {
            if (user(request) == null) {
                return Answers.fail("用户不存在");
            }
            // 类型（0：借阅中；1：已归还）
            List<JSONObject> rents = new ArrayList<>();
            for (JSONObject rent : newest("rents", request)) {
                if (request.text("type").isEmpty() || request.text("type").equals(rent.optString("rent_state"))) {
                    rents.add(rent);
                }
            }
            return Answers.ok(Answers.page(rents, request));
        });
        routes.put("/app/getWeb_consumerdetail", request -> user(request) == null ? Answers.fail("用户不存在")
                : Answers.ok(Answers.page(newest("bills", request), request)));
        routes.put("/app/myOrder", request -> user(request) == null ? Answers.fail("用户不存在")
                : Answers.ok(Answers.page(newest("orders", request), request)));
        routes.put("/app/myKeep", request -> {
            if (user(request) == null) {
                return Answers.fail("用户不存在");
            }
            // the books kept (type 0) and the shop's goods kept (type 1, shop_keeps)
            List<JSONObject> kept = new ArrayList<>();
            String[][] sources = {{"keeps", "books", "0"}, {"shop_keeps", "shop_goods", "1"}};
            for (String[] source : sources) {
                for (JSONObject keep : Store.where(source[0], "user_id", request.text("user_id"))) {
                    JSONObject book = Store.find(source[1], "book_id", keep.optString("book_id"));
                    if (book != null) {
                        kept.add(new JSONObject(book.toString()).put("type", source[2]));
                    }
                }
            }
            return Answers.ok(Answers.page(kept, request));
        });
        routes.put("/app/configInfo", request -> Answers.ok(Answers.array(Store.table("config"))));
        routes.put("/app/newCreateOrder", WalletRoutes::createOrder);
        routes.put("/app/refundMoney", request -> {
            JSONObject user = user(request);
            if (user == null || !"1".equals(user.optString("deposit_state"))) {
                return Answers.fail(user == null ? "用户不存在" : "尚未交纳押金");
            }
            return Answers.ok(new JSONArray().put(new JSONObject().put("money", depositPaid(user))));
        });
        routes.put("/app/returnDepositByAutomatic", request -> {
            JSONObject user = user(request);
            if (user == null || !"1".equals(user.optString("deposit_state"))) {
                return Answers.fail(user == null ? "用户不存在" : "尚未交纳押金，无需退还");
            }
            synchronized (Store.class) {
                String money = depositPaid(user);
                user.put("deposit_state", "0").put("deposit_money", 0);
                Store.table("bills").add(new JSONObject().put("bill_id", String.valueOf(Store.nextId("bills", "bill_id")))
                        .put("user_id", user.optString("user_id")).put("title", "退还押金").put("money", "+" + money).put("create_time", now()));
            }
            return Answers.ok(null).put("message", "押金已退还，将原路退回");
        });
    }

    /** An unpaid order (type 2: the deposit, 3: a recharge), handed to Alipay or WeChat Pay. */
    private static JSONObject createOrder(Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null) {
            return Answers.fail("用户不存在");
        }
        double money;
        try {
            money = Double.parseDouble(request.text("money"));
        } catch (NumberFormatException e) {
            money = 0;
        }
        String type = request.text("type");
        String method = request.text("pay_method");
        if (!"alipay".equals(method) && !"wxpay".equals(method)) {
            return Answers.fail("请选择支付方式");
        }
        if ("2".equals(type)) {
            if ("1".equals(user.optString("deposit_state"))) {
                return Answers.fail("已交纳押金");
            }
            if (money != Store.table("config").get(0).optDouble("deposit_money")) {
                return Answers.fail("押金金额有误");
            }
        } else if (!"3".equals(type) || money <= 0) {
            return Answers.fail("充值金额有误");
        }
        JSONObject order;
        synchronized (Store.class) {
            int id = Store.nextId("orders", "order_id");
            String no = "BY" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", id);
            order = new JSONObject().put("order_id", String.valueOf(id)).put("order_no", no).put("user_id", user.optString("user_id"))
                    .put("type", type).put("money", String.format("%.2f", money)).put("pay_method", method).put("state", "0").put("create_time", now());
            Store.table("orders").add(order);
        }
        JSONObject pay = new JSONObject().put("order_no", order.getString("order_no"));
        // Unlike the order string that Alipay's app payment takes, which also names the merchant's
        // app id and the API method and carries the merchant's signature, this stub's orderInfo
        // holds only the trade number, amount and subject, with no app id and no signature.
        if ("alipay".equals(method)) {
            pay.put("orderInfo", "out_trade_no=" + order.getString("order_no") + "&total_amount=" + order.getString("money")
                    + "&subject=" + ("2".equals(type) ? "押金" : "充值"));
        } else {
            // no merchant account here: the request carries the order, and no app id or signature
            pay.put("appid", "").put("partnerid", "").put("prepay_id", order.getString("order_no"))
                    .put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "");
        }
        return Answers.ok(new JSONArray().put(pay));
    }

    private static JSONObject user(Request request) {
        return Store.find("users", "user_id", request.text("user_id"));
    }

    /** The deposit the user paid, else the one the config asks. */
    private static String depositPaid(JSONObject user) {
        double paid = user.optDouble("deposit_money", 0);
        return String.format("%.2f", paid > 0 ? paid : Store.table("config").get(0).optDouble("deposit_money"));
    }

    /** The user's records of the table, newest first. */
    private static List<JSONObject> newest(String table, Request request) {
        List<JSONObject> records = Store.where(table, "user_id", request.text("user_id"));
        records.sort((a, b) -> b.optString("create_time").compareTo(a.optString("create_time")));
        return records;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
