/*
 * Stand-in server (README): sign-in and start paths (phone check, verification code, sign-in,
 * registration, password reset, user info, app update and its file, the request log), computed from
 * the tables users, codes, app_versions and request_log. No SMS is sent: the code is kept in codes
 * and handed back in the answer, as the app's screens read it.
 */
package stubserver;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class AccountRoutes {

    static final String UPDATE_FILE = "/download/banyuespace.apk";
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/app/checkPhonenum", request -> Store.find("users", "phonenum", request.text("phonenum")) != null
                ? Answers.ok(null).put("message", "该手机号已注册") : Answers.fail("该手机号未注册"));
        routes.put("/app/sendVerificationCode", AccountRoutes::sendCode);
        routes.put("/app/userLogin", request -> {
            JSONObject user = Store.find("users", "phonenum", request.text("phonenum"));
            if (user == null) {
                return Answers.fail("该手机号未注册");
            }
            return user.optString("password").equals(request.text("password")) ? one(user) : Answers.fail("密码错误");
        });
        routes.put("/app/register", AccountRoutes::register);
        routes.put("/app/backPassword", request -> {
            JSONObject user = Store.find("users", "phonenum", request.text("phonenum"));
            if (user == null) {
                return Answers.fail("该手机号未注册");
            }
            if (request.text("newpassword").isEmpty()) {
                return Answers.fail("请输入新密码");
            }
            if (!takeCode(request.text("phonenum"), request.text("smscode"))) {
                return Answers.fail("验证码错误");
            }
            synchronized (Store.class) {
                user.put("password", request.text("newpassword"));
            }
            return Answers.ok(null).put("message", "密码已重置，请登录");
        });
        routes.put("/app/getUserinfo", request -> {
            JSONObject user = Store.find("users", "user_id", request.text("user_id"));
            return user == null ? Answers.fail("用户不存在") : one(user);
        });
        routes.put("/app/appUpdate", request -> {
            JSONObject newest = null;
            for (JSONObject version : Store.table("app_versions")) {
                if (newest == null || version.optInt("versionNo") > newest.optInt("versionNo")) {
                    newest = version;
                }
            }
            List<JSONObject> data = new ArrayList<>();
            if (newest != null) {
                data.add(newest);
            }
            return Answers.ok(Answers.array(data));
        });
        routes.put(UPDATE_FILE, request -> updateFile());
        routes.put("/AndroidApplication/InsertAllRequest", request -> {
            JSONObject record = new JSONObject().put("request_id", Store.nextId("request_log", "request_id"))
                    .put("username", request.text("username")).put("link", request.text("link"))
                    .put("result", request.text("result"));
            Store.table("request_log").add(record);
            return Answers.ok(null);
        });
    }

    private static Object sendCode(Request request) throws Exception {
        String phone = request.text("phonenum");
        if (!phone.matches("1\\d{10}")) {
            return Answers.fail("请输入正确的手机号码");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (Store.class) {
            Store.table("codes").removeAll(Store.where("codes", "phonenum", phone));
            Store.table("codes").add(new JSONObject().put("phonenum", phone).put("code", code));
        }
        List<JSONObject> data = new ArrayList<>();
        data.add(new JSONObject().put("verificationCode", code));
        return Answers.ok(Answers.array(data)).put("message", "验证码已发送");
    }

    /** Whether the code is the one last sent to the phone; a matching code is used up. */
    static boolean takeCode(String phone, String code) {
        synchronized (Store.class) {
            JSONObject sent = Store.find("codes", "phonenum", phone);
            if (sent == null || code.isEmpty() || !code.equals(sent.optString("code"))) {
                return false;
            }
            Store.table("codes").remove(sent);
            return true;
        }
    }

    private static Object register(Request request) throws Exception {
        String phone = request.text("phonenum");
        if (!phone.matches("1\\d{10}") || request.text("password").isEmpty()) {
            return Answers.fail("请输入正确的手机号码和密码");
        }
        JSONObject user;
        synchronized (Store.class) {
            if (Store.find("users", "phonenum", phone) != null) {
                return Answers.fail("该手机号已注册");
            }
            if (!takeCode(phone, request.text("smscode"))) {
                return Answers.fail("验证码错误");
            }
            user = new JSONObject().put("user_id", Store.nextId("users", "user_id")).put("phonenum", phone)
                    .put("password", request.text("password")).put("user_name", phone).put("sex", "")
                    .put("age", "").put("email", "").put("head_img", "").put("money", 0)
                    .put("deposit_state", "0").put("deposit_money", 0).put("realname_state", "0")
                    .put("name", "").put("idcard", "");
            Store.table("users").add(user);
        }
        return one(user).put("message", "注册成功");
    }

    /** The answer with the user's record (without its password) as the one record of data. */
    private static JSONObject one(JSONObject user) throws Exception {
        JSONObject shown;
        synchronized (Store.class) {
            shown = new JSONObject(user.toString());
        }
        shown.remove("password");
        List<JSONObject> data = new ArrayList<>();
        data.add(shown);
        return Answers.ok(Answers.array(data));
    }

    /** The update package: an empty archive standing for the APK, which the app's signature check refuses. */
    private static byte[] updateFile() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        return out.toByteArray();
    }
}
