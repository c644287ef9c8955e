/*
 * Drives the new home's my page. Each test signs in as user 1, opens HomeActivity and its my area,
 * and waits for the phone number before acting. From there the tests click the function rows, the
 * settings rows and sign-out, checking which activity each click starts and that sign-out finishes
 * the screens. One test walks the phone-change form through its validation messages and checks
 * server state through stubserver.Store. Only that test sets phoneScreen, which is torn down after
 * each test.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.altavik.app.banyuereading.activity.AppointmentActivity;
import com.altavik.app.banyuereading.activity.EditWithTextActivity;
import com.altavik.app.banyuereading.activity.FeedbackActivity;
import com.altavik.app.banyuereading.activity.HomeActivity;
import com.altavik.app.banyuereading.activity.LoaningRecordActivity;
import com.altavik.app.banyuereading.activity.LoginActivity;
import com.altavik.app.banyuereading.activity.ModifyPhoneNumberActivity;
import com.altavik.app.banyuereading.activity.MyCollectionActivity;
import com.altavik.app.banyuereading.activity.SettingActivity;
import com.altavik.app.banyuereading.activity.UserInfoActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.Views.AboutActivity;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.altavik.app.banyuereading.ProfileTest.clickForToast;
import static com.altavik.app.banyuereading.ProfileTest.text;
import static com.altavik.app.banyuereading.ProfileTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page in the running program's home, and the settings and phone screens reached from it. */
public class MyPageTest extends AppTest {

    private HomeActivity home;
    /**
     * Set only when a test builds the phone screen itself. Otherwise it is null, so the cleanup
     * skips it.
     */
    private ActivityController<ModifyPhoneNumberActivity> phoneScreen;

    @Before
    public void openMyPage() {
        signInAs("1");
        home = start(HomeActivity.class);
        home.findViewById(R.id.myArea).performClick();
        // My page fills in asynchronously. Waiting for the phone text makes sure the user's data
        // has arrived before any test clicks.
        waitUntil(() -> text(home, R.id.tel).equals("13800000001"));
    }

    /** The phone screen's resend countdown (a Timer) goes on after the test: its screen is closed as a user leaves it. */
    @After
    public void closePhoneScreen() {
        if (phoneScreen != null) {
            phoneScreen.pause().stop().destroy();
        }
    }

    private SettingActivity settings() {
        home.findViewById(R.id.settings).performClick();
        // The settings activity is started from the intent that next returns for the click, so it
        // gets the same extras a real start would.
        return start(SettingActivity.class, next(home, SettingActivity.class));
    }

    @Test
    public void myPageShowsTheUserAndOpensEachScreen() {
        assertEquals("张三", text(home, R.id.name));
        RecyclerView list = shown(home.findViewById(R.id.my_page_func));
        // One entry per row of the function list. Null marks row 1, which only shows a toast
        // instead of opening a screen.
        Class<?>[] opened = {AppointmentActivity.class, null, LoaningRecordActivity.class, WalletActivity.class, MyCollectionActivity.class};
        for (int row = 0; row < opened.length; row++) {
            list.getChildAt(row).performClick();
            if (opened[row] == null) {
                assertEquals("上线中......", ShadowToast.getTextOfLatestToast());
            } else {
                // asSubclass turns the Class<?> entry into an Activity class for next. It throws
                // if an entry is not an Activity.
                next(home, opened[row].asSubclass(Activity.class));
            }
        }
        home.findViewById(R.id.infoLine).performClick();
        next(home, UserInfoActivity.class);
        assertEquals("13800000001", text(settings(), R.id.info_text_phone));
    }

    @Test
    public void settingsOpenTheirScreensAndSignOutClearsTheState() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.info_linear_phone).performClick();
        next(settings, ModifyPhoneNumberActivity.class);
        settings.findViewById(R.id.info_linear_message).performClick();
        // Both rows open the same editing screen; inType 2 and 3 tell them apart. The default -1
        // would mean the extra was missing.
        assertEquals(2, next(settings, EditWithTextActivity.class).getIntExtra("inType", -1));
        settings.findViewById(R.id.info_linear_psd).performClick();
        assertEquals(3, next(settings, EditWithTextActivity.class).getIntExtra("inType", -1));
        settings.findViewById(R.id.info_linear_feedback).performClick();
        next(settings, FeedbackActivity.class);
        settings.findViewById(R.id.info_linear_about).performClick();
        next(settings, AboutActivity.class);

        // Signing out must clear the login flag, open login, and finish both settings and home.
        settings.findViewById(R.id.login_out).performClick();
        assertFalse(Utils.getUserIsLogin(settings));
        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void phoneChangesWithTheCodeAndThePasswordThenSignInAgain() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.info_linear_phone).performClick();
        // Built through a controller rather than start, so the After method can pause, stop and
        // destroy it and end its countdown timer.
        phoneScreen = Robolectric.buildActivity(ModifyPhoneNumberActivity.class, next(settings, ModifyPhoneNumberActivity.class)).setup();
        ModifyPhoneNumberActivity modify = phoneScreen.get();
        type(modify, R.id.newPhoneNumber, "1390000");
        assertEquals("请输入正确的手机号码", clickForToast(modify, R.id.getCheckCode));
        type(modify, R.id.newPhoneNumber, "13800000002");
        assertEquals("该手机号已注册", clickForToast(modify, R.id.getCheckCode));
        type(modify, R.id.newPhoneNumber, "13900000009");
        modify.findViewById(R.id.getCheckCode).performClick();
        // The code request shows a dialog while it runs. Waiting for the dialog to close means the
        // server has answered, so the code can be read from the codes table.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        String code = stubserver.Store.find("codes", "phonenum", "13900000009").optString("code");

        assertEquals("请输入密码", clickForToast(modify, R.id.login));
        type(modify, R.id.password, "000000");
        assertEquals("请输入验证码", clickForToast(modify, R.id.login));
        // Types a wrong code that surely differs from the real one: 111111 if the stored code is
        // 000000, otherwise 000000.
        type(modify, R.id.checkCode, code.equals("000000") ? "111111" : "000000");
        assertEquals("请输入正确的验证码", clickForToast(modify, R.id.login));
        type(modify, R.id.checkCode, code);
        // With the right code but the wrong password 000000, the server refuses the change.
        assertEquals("修改失败：密码错误", clickForToast(modify, R.id.login));

        type(modify, R.id.password, "123456");
        assertEquals("手机号修改成功,请用新手机号重新登录", clickForToast(modify, R.id.login));
        assertFalse(Utils.getUserIsLogin(modify));
        next(modify, LoginActivity.class);
        assertTrue(modify.isFinishing() && settings.isFinishing() && home.isFinishing());
        // Reads the users table directly to confirm that user 1's phone number changed on the
        // server side.
        assertEquals("13900000009", stubserver.Store.find("users", "user_id", "1").optString("phonenum"));
    }

    @Test
    public void homeLeftBeforeMyPagesAnswerCameStaysClosed() {
        // Covers an answer that arrives after the home screen is gone. The my area is opened,
        // pending fragment transactions are run so my page is attached, and the screen is
        // destroyed at once.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        screen.get().findViewById(R.id.myArea).performClick();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        screen.pause().stop().destroy();
        // Waits until OkHttp has no running calls, then idles the main looper so any posted
        // callbacks run against the destroyed screen. The test fails if they throw or if the
        // screen is no longer destroyed.
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isDestroyed());
    }
}
