/*
 * Stand-in server (README): the paths of the profile and settings screens, computed from the Store:
 * a user's fields, password, avatar, phone number and real name (the users table), and feedback.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

final class ProfileRoutes {

    /** The fields of a user that updateUserInfo changes, as the screens send them. */
    private static final String[] FIELDS = {"user_name", "email", "sex", "age", "phonenum"};

    private ProfileRoutes() {
    }

    static void register(Map<String, Route> routes) {
        routes.put("/app/updateUserInfo", ProfileRoutes::updateUserInfo);
        routes.put("/app/updatePassword", request -> {
            JSONObject user = user(request);
            return user == null ? Answers.fail("用户不存在") : changePassword(user, request);
        });
        routes.put("/app/updateHeadimg", ProfileRoutes::updateHeadimg);
        routes.put("/app/changeMobile", ProfileRoutes::changeMobile);
        routes.put("/app/realname", ProfileRoutes::realname);
        routes.put("/app/feedback", ProfileRoutes::feedback);
    }

    private static JSONObject user(Request request) {
        return Store.find("users", "user_id", request.text("user_id"));
    }

    private static Object updateUserInfo(Request request) throws Exception {
        JSONObject user = user(request);
        if (user == null) {
            return Answers.fail("用户不存在");
        }
        if (request.param("newPassword") != null) {
            return changePassword(user, request);
        }
        String phone = request.param("phonenum");
        if (phone != null && phoneTaken(user, phone.trim())) {
            return Answers.fail("该手机号已注册");
        }
        if (phone != null && !AccountRoutes.takeCode(phone.trim(), request.text("smscode"))) {
            return Answers.fail("验证码错误");
        }
        boolean changed = false;
        synchronized (Store.class) {
            for (String field : FIELDS) {
                if (request.param(field) != null && !request.text(field).isEmpty()) {
                    user.put(field, request.text(field));
                    changed = true;
                }
            }
        }
        return changed ? Answers.ok(null).put("message", "修改成功") : Answers.fail("没有要修改的内容");
    }

    /** The old password must be the user's; the new one must not be empty. */
    private static Object changePassword(JSONObject user, Request request) throws Exception {
        if (!user.optString("password").equals(request.text("password"))) {
            return Answers.fail("原密码错误");
        }
        if (request.text("newPassword").isEmpty()) {
            return Answers.fail("新密码不能为空");
        }
        synchronized (Store.class) {
            user.put("password", request.text("newPassword"));
        }
        return Answers.ok(null).put("message", "密码修改成功");
    }

    private static boolean phoneTaken(JSONObject user, String phone) {
        JSONObject other = Store.find("users", "phonenum", phone);
        return other != null && other != user;
    }

    /** Keeps the uploaded picture (served by Images at its new path) and names the path in the user. */
    private static Object updateHeadimg(Request request) throws Exception {
        JSONObject user = user(request);
        byte[] picture = request.file("file");
        if (user == null) {
            return Answers.fail("用户不存在");
        }
        if (picture == null || picture.length == 0) {
            return Answers.fail("请选择图片");
        }
        String path = "upload/head/" + user.optString("user_id") + "_" + System.currentTimeMillis() + ".jpg";
        synchronized (Store.class) {
            Store.table("uploads").add(new JSONObject().put("path", "/" + path)
                    .put("data", Base64.getEncoder().encodeToString(picture)));
            user.put("head_img", path);
        }
        return Answers.ok(new JSONArray().put(new JSONObject().put("head_img", path))).put("message", "头像上传成功");
    }

    /** A new phone number: the code that sendVerificationCode sent to it, and the user's password. */
    private static Object changeMobile(Request request) throws Exception {
        JSONObject user = user(request);
        String phone = request.text("newphonenum");
        if (user == null) {
            return Answers.fail("用户不存在");
        }
        if (!user.optString("password").equals(request.text("password"))) {
            return Answers.fail("密码错误");
        }
        if (phoneTaken(user, phone)) {
            return Answers.fail("该手机号已注册");
        }
        if (!AccountRoutes.takeCode(phone, request.text("smscode"))) {
            return Answers.fail("验证码错误");
        }
        synchronized (Store.class) {
            user.put("phonenum", phone);
        }
        return Answers.ok(null).put("message", "手机号修改成功");
    }

    /** A name and an identity card number of 15 or 18 characters (the last may be X). */
    private static Object realname(Request request) throws Exception {
        JSONObject user = user(request);
        String name = request.text("name");
        String idcard = request.text("idcard");
        if (user == null) {
            return Answers.fail("用户不存在");
        }
        if (name.isEmpty()) {
            return Answers.fail("请输入真实姓名");
        }
        if (!idcard.matches("\\d{15}|\\d{17}[\\dXx]")) {
            return Answers.fail("身份证号码格式不正确");
        }
        if ("2".equals(user.optString("realname_state"))) {
            return Answers.fail("已实名认证");
        }
        synchronized (Store.class) {
            user.put("name", name).put("idcard", idcard.toUpperCase()).put("realname_state", "2");
        }
        return Answers.ok(null).put("message", "实名认证成功");
    }

    private static Object feedback(Request request) throws Exception {
        if (user(request) == null) {
            return Answers.fail("用户不存在");
        }
        if (request.text("content").isEmpty()) {
            return Answers.fail("反馈内容不能为空");
        }
        synchronized (Store.class) {
            Store.table("feedback").add(new JSONObject()
                    .put("feedback_id", Store.nextId("feedback", "feedback_id"))
                    .put("user_id", request.text("user_id"))
                    .put("title", request.text("title"))
                    .put("content", request.text("content"))
                    .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        }
        return Answers.ok(null).put("message", "提交成功");
    }
}
