/*
 * Exercises the older profile screens under Robolectric: the sex and password editor, the
 * real-name check, the phone-number change and the camera avatar upload. Each test starts a screen
 * with the extras its callers would give and clicks through the validation messages in the order
 * the screen checks them. It then asserts both the result handed back to the caller and the record
 * held in the stub server's Store. Snackbar messages are read through clickForSnackbar, which
 * compares the view tree before and after a click while the main looper is idled. Toast messages
 * are read through ProfileTest.clickForToast instead.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavik.app.banyuereading.Views.CheckRealNameActivity;
import com.altavik.app.banyuereading.Views.EditWithTextActivity;
import com.altavik.app.banyuereading.Views.ModifyPhoneNumberActivity;
import com.altavik.app.banyuereading.Views.ShowIconActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.Store;

import static com.altavik.app.banyuereading.ProfileTest.clickForToast;
import static com.altavik.app.banyuereading.ProfileTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's profile screens (Views/), started with the extras their callers give. */
public class OldProfileTest extends AppTest {

    /**
     * Only the two phone-screen tests set this; in every other test it stays null, which is why
     * the teardown checks for null.
     */
    private ActivityController<ModifyPhoneNumberActivity> phoneScreen;

    /**
     * Every test begins signed in as user 1; the real-name test switches to user 2 as its first
     * step.
     */
    @Before
    public void signIn() {
        signInAs("1");
    }

    /** The phone screen's resend countdown (a Timer) goes on after the test: its screen is closed as a user leaves it. */
    @After
    public void closePhoneScreen() {
        if (phoneScreen != null) {
            // Runs the lifecycle steps in the order Android uses when a screen is left.
            phoneScreen.pause().stop().destroy();
        }
    }

    /**
     * Depth-first walk that collects each view carrying the design library's snackbar text id; a
     * match is added and not searched further, and a non-group view without that id ends its
     * branch.
     */
    private static void snackbars(View view, List<TextView> found) {
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                snackbars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Clicks, then lets time pass until a new snackbar shows; its text. */
    static String clickForSnackbar(Activity activity, int id) {
        // Snapshot of the snackbars already on screen, so one left over from an earlier click is
        // not taken as the answer to this click.
        List<TextView> before = new ArrayList<>();
        snackbars(activity.getWindow().getDecorView(), before);
        activity.findViewById(id).performClick();
        // Bounded by ten seconds of real time; each pass advances the main looper by 100 ms, which
        // lets posted server answers and snackbar work run.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<TextView> now = new ArrayList<>();
            snackbars(activity.getWindow().getDecorView(), now);
            // Only views absent before the click remain; when the list is non-empty, the first new
            // snackbar's text is the result.
            now.removeAll(before);
            if (!now.isEmpty()) {
                return now.get(0).getText().toString();
            }
        }
        // Reached only when ten seconds pass with no new snackbar, so the test fails instead of
        // receiving null.
        throw new AssertionError("no snackbar");
    }

    /**
     * Sets every extra the editor reads; inType selects the form (1 for sex and 3 for password in
     * these tests), and subType, hintText and defaultText are given as empty strings.
     */
    static Intent editor(int inType, String title) {
        return intent(EditWithTextActivity.class).putExtra("inType", inType)
                .putExtra("title", title).putExtra("subType", "").putExtra("hintText", "").putExtra("defaultText", "");
    }

    @Test
    public void sexIsSavedAndTheResultHandedBack() {
        // Male is preselected, so clicking the female option is a real change for the store to
        // record.
        EditWithTextActivity edit = start(EditWithTextActivity.class,
                editor(1, "修改性别").putExtra("defaultSelector", "男"));
        edit.findViewById(R.id.linear_female).performClick();
        // On success the editor shows a snackbar, finishes and hands back RESULT_OK; the stored
        // sex then reads 女.
        assertEquals("修改成功", clickForSnackbar(edit, R.id.ok));
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("女", Store.find("users", "user_id", "1").optString("sex"));
    }

    @Test
    public void passwordNeedsBothFieldsAndTheOldPassword() {
        EditWithTextActivity edit = start(EditWithTextActivity.class, editor(3, "修改密码"));
        // The editor reports only the first rule that fails: a missing old password, then a
        // missing new password, then a wrong old password.
        assertEquals("请输入旧密码", clickForSnackbar(edit, R.id.ok));
        type(edit, R.id.oldPassword, "000000");
        assertEquals("请输入新密码", clickForSnackbar(edit, R.id.ok));
        type(edit, R.id.newPassword, "abcdef");
        // Both fields are now filled, but 000000 is not user 1's password, so the editor reports
        // the wrong old password.
        assertEquals("原密码错误", clickForSnackbar(edit, R.id.ok));
        // 123456 is user 1's seeded password, so this attempt succeeds and the stored password
        // becomes abcdef.
        type(edit, R.id.oldPassword, "123456");
        assertEquals("密码修改成功", clickForSnackbar(edit, R.id.ok));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("abcdef", Store.find("users", "user_id", "1").optString("password"));
    }

    @Test
    public void realNameMessagesThenPasses() {
        // User 2 is used because the check changes realname_state, and the final assertion expects
        // 2 to be stored for that user.
        signInAs("2");
        CheckRealNameActivity check = start(CheckRealNameActivity.class);
        assertEquals("请输入真实姓名", clickForSnackbar(check, R.id.submit));
        type(check, R.id.realName, "李四");
        assertEquals("请输入身份证号码", clickForSnackbar(check, R.id.submit));
        // A five-digit number fails the format check; the 18-character number typed next passes.
        type(check, R.id.idCard, "12345");
        assertEquals("身份证号码格式不正确", clickForSnackbar(check, R.id.submit));
        type(check, R.id.idCard, "11010119950801002X");
        // Success on this screen comes as a toast rather than a snackbar, so clickForToast is used
        // here.
        assertEquals("实名认证成功", clickForToast(check, R.id.submit));
        assertTrue(check.isFinishing());
        assertEquals("2", Store.find("users", "user_id", "2").optString("realname_state"));
    }

    @Test
    public void phoneChangesWithTheCodeAndThePassword() throws Exception {
        Intent intent = intent(ModifyPhoneNumberActivity.class).putExtra("oldPhone", "13800000001");
        // Built directly rather than through start, so the controller can be kept for the
        // teardown.
        phoneScreen = Robolectric.buildActivity(ModifyPhoneNumberActivity.class, intent).setup();
        ModifyPhoneNumberActivity modify = phoneScreen.get();
        // Asking for a code before a number is typed gives the snackbar, and no request is made.
        assertEquals("请输入手机号码", clickForSnackbar(modify, R.id.getCheckCode));
        type(modify, R.id.newPhoneNumber, "13900000009");
        modify.findViewById(R.id.getCheckCode).performClick();
        // Waits for the latest dialog to close, after which the server has stored a code for the
        // new number.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The code is read back from the codes table, because only the stub server holds it.
        String code = Store.find("codes", "phonenum", "13900000009").optString("code");

        assertEquals("请输入密码", clickForToast(modify, R.id.login));
        type(modify, R.id.password, "654321");
        assertEquals("请输入验证码", clickForToast(modify, R.id.login));
        // Picks a code that must differ from the real one: 111111 when the real code is 000000,
        // and 000000 otherwise.
        type(modify, R.id.checkCode, code.equals("000000") ? "111111" : "000000");
        assertEquals("请输入正确的验证码", clickForToast(modify, R.id.login));
        type(modify, R.id.checkCode, code);
        // The code is right but the number has changed, so the screen refuses a code that was sent
        // to another number.
        type(modify, R.id.newPhoneNumber, "13900000008");
        assertEquals("验证码手机不匹配", clickForToast(modify, R.id.login));
        type(modify, R.id.newPhoneNumber, "13900000009");
        // Every local check passes now, so the request reaches the server, which rejects the
        // password 654321; the screen reports this in a snackbar.
        assertEquals("修改失败：密码错误", clickForSnackbar(modify, R.id.login));

        type(modify, R.id.password, "123456");
        modify.findViewById(R.id.login).performClick();
        // The screen finishes only after the server answers, so the test waits for that.
        waitUntil(modify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
        // The new number is handed back under the phonenumber extra.
        assertEquals("13900000009", shadowOf(modify).getResultIntent().getStringExtra("phonenumber"));
        assertEquals("13900000009", Store.find("users", "user_id", "1").optString("phonenum"));
        // the server changes the number only with the code it sent to the new one
        try (InputStream in = new URL("http://203.0.113.1/app/updateUserInfo?user_id=1&phonenum=13900000007").openStream()) {
            // Reading the whole body ensures the request has completed before the store is checked
            // again.
            in.readAllBytes();
        }
        // The number is still the one set with the code.
        assertEquals("13900000009", Store.find("users", "user_id", "1").optString("phonenum"));
    }

    @Test
    public void aPasswordCheckThatFailsClosesItsDialogAndSaysSo() {
        Intent intent = intent(ModifyPhoneNumberActivity.class).putExtra("oldPhone", "13800000001");
        phoneScreen = Robolectric.buildActivity(ModifyPhoneNumberActivity.class, intent).setup();
        ModifyPhoneNumberActivity modify = phoneScreen.get();
        type(modify, R.id.newPhoneNumber, "13900000009");
        modify.findViewById(R.id.getCheckCode).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(modify, R.id.password, "123456");
        // The code comes from the store, just as in the previous test.
        type(modify, R.id.checkCode, Store.find("codes", "phonenum", "13900000009").optString("code"));
        // the server out of reach as the password is checked
        noNetwork(() -> assertTrue(clickForSnackbar(modify, R.id.login).startsWith("修改失败：")));
        // After the failure the dialog is closed and the screen stays open for another try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(modify.isFinishing());
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        // The camera flow writes the photo under external storage, which must report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShowIconActivity icon = start(ShowIconActivity.class);
        icon.findViewById(R.id.fromCamera).performClick();
        // The camera intent the screen launched, which the result below is delivered against.
        Intent camera = next(icon);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The bitmap is passed in the data extra, where the screen reads the camera's result.
        shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitUntil(icon::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(icon).getResultCode());

        String path = Store.find("users", "user_id", "1").optString("head_img");
        // A path other than the seeded upload/head/1.png shows that a new upload was recorded.
        assertNotEquals("upload/head/1.png", path);
        try (InputStream in = new URL("http://203.0.113.10/" + path).openStream()) {
            byte[] served = in.readAllBytes();
            assertTrue(served.length > 0);
            // The served bytes must equal the Base64-decoded data stored for that path; the
            // uploads table keys the path with a leading slash.
            assertArrayEquals(Base64.getDecoder().decode(Store.find("uploads", "path", "/" + path).getString("data")), served);
        }
    }
}
