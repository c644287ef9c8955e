/*
 * Signs in as user 1, opens the older home's my page and waits for the phone number. It then
 * clicks each function row and the info line, checking which activity each one opens. Next it
 * starts settings from my page's intent, clicks the settings rows by position, and checks the edit
 * modes, the feedback toast and the about screen. Finally it signs out, which must clear the login
 * flag, open login and finish both screens.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.altavik.app.banyuereading.Views.AboutActivity;
import com.altavik.app.banyuereading.Views.AppointmentActivity;
import com.altavik.app.banyuereading.Views.EditWithTextActivity;
import com.altavik.app.banyuereading.Views.HomePageActivity;
import com.altavik.app.banyuereading.Views.LoaningRecordActivity;
import com.altavik.app.banyuereading.Views.LoginActivity;
import com.altavik.app.banyuereading.Views.MyCollectionActivity;
import com.altavik.app.banyuereading.Views.SettingActivity;
import com.altavik.app.banyuereading.activity.UserInfoActivity;
import com.altavik.app.banyuereading.activity.WalletActivity;
import com.altavik.app.banyuereading.tools.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.altavik.app.banyuereading.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older version's my page in its home, and its settings list reached from it. */
public class OldMyPageTest extends AppTest {

    @Test
    public void myPageShowsTheUserAndItsSettingsWork() {
        signInAs("1");
        HomePageActivity home = start(HomePageActivity.class);
        home.findViewById(R.id.myArea).performClick();
        waitUntil(() -> text(home, R.id.tel).equals("13800000001"));
        assertEquals("张三", text(home, R.id.name));
        RecyclerView functions = shown(home.findViewById(R.id.my_page_func));
        // Each of the four rows, in this order, opens a screen; none only shows a toast.
        Class<?>[] opened = {AppointmentActivity.class, LoaningRecordActivity.class, WalletActivity.class, MyCollectionActivity.class};
        for (int row = 0; row < opened.length; row++) {
            functions.getChildAt(row).performClick();
            next(home, opened[row].asSubclass(Activity.class));
        }
        home.findViewById(R.id.infoLine).performClick();
        next(home, UserInfoActivity.class);

        home.findViewById(R.id.settings).performClick();
        SettingActivity settings = start(SettingActivity.class, next(home, SettingActivity.class));
        RecyclerView list = shown(settings.findViewById(R.id.settings));
        // The settings list's subtitle shows the user's phone number.
        assertEquals("13800000001", text(settings, R.id.subTitle));
        // Rows are clicked by position. Rows 1 and 2 open the shared edit screen in modes 2 and 3,
        // row 3 only shows a toast, and row 4 opens about.
        list.getChildAt(1).performClick();
        assertEquals(2, next(settings, EditWithTextActivity.class).getIntExtra("inType", -1));
        list.getChildAt(2).performClick();
        assertEquals(3, next(settings, EditWithTextActivity.class).getIntExtra("inType", -1));
        list.getChildAt(3).performClick();
        assertEquals("反馈服务未开通", ShadowToast.getTextOfLatestToast());
        list.getChildAt(4).performClick();
        next(settings, AboutActivity.class);

        settings.findViewById(R.id.logout).performClick();
        assertFalse(Utils.getUserIsLogin(settings));
        next(settings, LoginActivity.class);
        assertTrue(settings.isFinishing() && home.isFinishing());
    }
}
