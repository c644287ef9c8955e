/*
 * Runs the sign-in, registration and password-recovery screens against the users and codes kept in
 * the store. The private signIn helper clears earlier toasts and fills in the login form, so the
 * toast read afterwards belongs to that attempt. askCode requests a verification code through the
 * screen and reads it from the store's codes table. Registration and recovery keep an
 * ActivityController so their screens can be torn down at the end of the test.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;

import com.altavik.app.banyuereading.activity.FindPasswordActivity;
import com.altavik.app.banyuereading.activity.HomeActivity;
import com.altavik.app.banyuereading.activity.LoginActivity;
import com.altavik.app.banyuereading.activity.RegisterActivity;
import com.altavik.app.banyuereading.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running program's sign-in, registration and password recovery, against the stand-in server. */
public class SignInTest extends AppTest {

    private LoginActivity signIn(String phone, String password) {
        // Resetting first keeps a toast left by an earlier attempt in the same test from being
        // read as this attempt's result.
        ShadowToast.reset();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /*
     * The screens' resend countdown ticks on a timer for a minute: each test closes its screen
     * (its window goes) so that the ticks do not lay it out again in the tests after it.
     */

    /** Asks for a code as a user would, and reads it from the text message (the stand-in's codes table). */
    private String askCode(Activity activity, String phone) {
        type(activity, R.id.phonenum, phone);
        activity.findViewById(R.id.getCheckCode).performClick();
        // Waiting for the latest dialog to close before reading the store lets the code request
        // finish first.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return Store.find("codes", "phonenum", phone).optString("code");
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        LoginActivity login = signIn("13800000001", "123456");
        next(login, HomeActivity.class);
        assertEquals("1", Utils.getUserID(login));
        assertTrue(Utils.getUserIsLogin(login) && Utils.getUserRealName(login) && Utils.getUserDesipote(login));
        // The 52.5 balance is checked with a 0.001 tolerance because it is a float read back from
        // what sign-in saved for user 1.
        assertEquals(52.5f, Utils.getUserAcount(login), 0.001f);
    }

    @Test
    public void signInSaysWhatIsWrongAndGivesTheFormBack() {
        // Each case is phone, password, expected toast. An empty or seven-digit phone fails the
        // format check, and an empty password is caught next. An unknown number and a wrong
        // password pass the form checks and are refused by the account data.
        String[][] cases = {{"", "123456", "请输入正确的手机号码"}, {"1380000", "123456", "请输入正确的手机号码"},
                {"13800000001", "", "请输入密码"}, {"13900000009", "123456", "该手机号未注册"},
                {"13800000001", "000000", "登录失败：密码错误"}};
        for (String[] c : cases) {
            LoginActivity login = signIn(c[0], c[1]);
            assertEquals(c[2], toast());
            // After each failure the button and phone field must become usable again, and no
            // screen may have been started.
            waitUntil(() -> login.findViewById(R.id.login).isClickable() && login.findViewById(R.id.username).isEnabled());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    @Test
    public void registerSignsTheNewUserIn() {
        // A controller is kept instead of using start() so this screen can be paused, stopped and
        // destroyed at the end.
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity register = screen.get();
        type(register, R.id.checkCode, askCode(register, "13900000009"));
        type(register, R.id.password, "abc123");
        register.findViewById(R.id.login).performClick();
        next(register, HomeActivity.class);
        assertTrue(Utils.getUserIsLogin(register));
        assertEquals(Store.find("users", "phonenum", "13900000009").optString("user_id"), Utils.getUserID(register));
        assertNull("the code is used up by the registration that carried it", Store.find("codes", "phonenum", "13900000009"));
        screen.pause().stop().destroy();
    }

    @Test
    public void recoveredPasswordSignsInAndTheOldOneIsRefused() {
        ActivityController<FindPasswordActivity> screen = Robolectric.buildActivity(FindPasswordActivity.class).setup();
        FindPasswordActivity find = screen.get();
        type(find, R.id.checkCode, askCode(find, "13800000002"));
        type(find, R.id.password, "newpass");
        find.findViewById(R.id.login).performClick();
        waitUntil(find::isFinishing);
        screen.pause().stop().destroy();
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
        // After the reset, the old password 654321 must be refused and the new one must open home.
        signIn("13800000002", "654321");
        assertEquals("登录失败：密码错误", toast());
        LoginActivity login = signIn("13800000002", "newpass");
        next(login, HomeActivity.class);
    }
}
