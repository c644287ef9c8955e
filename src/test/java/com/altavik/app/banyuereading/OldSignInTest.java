/*
 * Covers the older two-step sign-in. The phone screen validates the number and then starts either
 * the password step, for a known user, or registration. The password step signs in and opens this
 * version's home screen. phoneScreen and phoneStep set up each step, and next reads the intent a
 * click started.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;

import com.altavik.app.banyuereading.Views.HomePageActivity;
import com.altavik.app.banyuereading.Views.LoginActivity;
import com.altavik.app.banyuereading.Views.LoginNextActivity;
import com.altavik.app.banyuereading.activity.RegisterActivity;
import com.altavik.app.banyuereading.tools.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.altavik.app.banyuereading.SignInTest.toast;
import static com.altavik.app.banyuereading.SignInTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's sign-in: the phone step, then the password step (Views.LoginNextActivity). */
public class OldSignInTest extends AppTest {

    private static LoginActivity phoneScreen() {
        LoginActivity login = start(LoginActivity.class);
        // Clears whatever the screen started while launching, so next returns only what the login
        // click starts.
        shadowOf(login).clearNextStartedActivities();
        return login;
    }

    private Intent phoneStep(LoginActivity login, String phone) {
        type(login, R.id.username, phone);
        login.findViewById(R.id.login).performClick();
        return next(login);
    }

    @Test
    public void aKnownPhoneGoesToThePasswordAndAnUnknownOneToRegister() {
        LoginActivity login = phoneScreen();
        // The phone step shows no password field and neither the forgot-password nor the register
        // link.
        assertFalse(login.findViewById(R.id.password).isShown() || shown(login).contains("忘记密码") || shown(login).contains("注册新用户"));
        // 13800000001 is a seeded user, so the number goes on to the password step in the phone
        // extra; the unknown 13900000009 leads to registration.
        Intent next = phoneStep(login, "13800000001");
        assertEquals(LoginNextActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000001", next.getStringExtra("phone"));
        assertEquals(RegisterActivity.class.getName(), phoneStep(login, "13900000009").getComponent().getClassName());
    }

    @Test
    public void anEmptyOrShortPhoneIsRefused() {
        LoginActivity login = phoneScreen();
        // An empty field gives the first message; a six-digit number gives the second; neither
        // starts a screen.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.username, "138000");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void thePasswordStepSignsInAndOpensThisVersionsHome() {
        Intent intent = intent(LoginNextActivity.class).putExtra("phone", "13800000001");
        LoginNextActivity next = start(LoginNextActivity.class, intent);
        // A wrong password gives a toast and no sign-in.
        type(next, R.id.password, "000000");
        next.findViewById(R.id.login).performClick();
        assertEquals("登录失败：密码错误", toast());
        type(next, R.id.password, "123456");
        next.findViewById(R.id.login).performClick();
        // Fails unless the next started screen is the older home screen.
        next(next, HomePageActivity.class);
        assertEquals("1", Utils.getUserID(next));
        // After sign-in, the user id is 1 and the login, real-name and getUserDesipote flags all
        // hold.
        assertTrue(Utils.getUserIsLogin(next) && Utils.getUserRealName(next) && Utils.getUserDesipote(next));
    }
}
