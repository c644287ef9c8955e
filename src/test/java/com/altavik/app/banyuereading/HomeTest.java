/*
 * Starts the app as the launcher would and checks what follows. The splash routes by the stored
 * login flag, HomeActivity swaps its three tab fragments and needs two back presses to leave, and
 * an update record in the Store brings up UpdateDialog. home() signs in as user 1 before
 * HomeActivity starts, so the home page opens with a user.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.activity.HomeActivity;
import com.altavik.app.banyuereading.activity.LoginActivity;
import com.altavik.app.banyuereading.activity.SplashActivity;
import com.altavik.app.banyuereading.fragment.HomePageFragment;
import com.altavik.app.banyuereading.fragment.MyPageFragment;
import com.altavik.app.banyuereading.fragment.ShopPageFragment;
import com.altavik.app.banyuereading.tools.UpdateDialog;
import com.altavik.app.banyuereading.tools.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running program from its launcher: the start, the home tabs, back twice and the update. */
public class HomeTest extends AppTest {

    private HomeActivity home() {
        signInAs("1");
        return start(HomeActivity.class);
    }

    @Test
    public void splashOpensSignInOrHomeAfterItsTimer() {
        SplashActivity splash = start(SplashActivity.class);
        // With no login flag set, the splash leads to sign in. A fresh splash started after the
        // flag is set leads home instead.
        next(splash, LoginActivity.class);
        Utils.setUserIsLogin(splash, true);
        splash = start(SplashActivity.class);
        next(splash, HomeActivity.class);
    }

    @Test
    public void tabsSwapTheirPagesAndBackTwiceGoesHome() {
        HomeActivity home = home();
        // Each tab pairs its click area with its icon, and selection is read from the icon. The
        // friends tab is left out because it opens no page.
        int[][] tabs = {{R.id.shopArea, R.id.shopIcon}, {R.id.myArea, R.id.myIcon}, {R.id.homeArea, R.id.homeIcon}};
        Class<?>[] pages = {ShopPageFragment.class, MyPageFragment.class, HomePageFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i][0]).performClick();
            for (int[] tab : tabs) {
                // The identity check tab == tabs[i] requires exactly the clicked tab's icon to be
                // selected.
                assertEquals(tab == tabs[i], home.findViewById(tab[1]).isSelected());
            }
            for (android.support.v4.app.Fragment page : home.getSupportFragmentManager().getFragments()) {
                // Fragments other than the three pages are skipped; of the three, only the clicked
                // tab's page may be visible.
                if (page instanceof HomePageFragment || page instanceof ShopPageFragment || page instanceof MyPageFragment) {
                    assertEquals(pages[i].isInstance(page), page.isVisible());
                }
            }
        }
        home.findViewById(R.id.friendsArea).performClick();
        assertEquals("暂未开放", ShadowToast.getTextOfLatestToast());

        // Earlier starts are cleared so the test can show that the first back press starts
        // nothing.
        shadowOf(home).clearNextStartedActivities();
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press starts an Intent with the home category.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateDownloadsWithProgressAndRefusesAPackageOfAnotherSignature() throws Exception {
        // is_mandatory "1" makes the dialog hide its cancel button, and the ";" in updateInfo
        // becomes a line break in the dialog.
        Store.table("app_versions").add(new JSONObject().put("versionNo", 2).put("updateInfo", "修复借书问题;提升速度")
                .put("is_mandatory", "1").put("url", "http://203.0.113.1/download/banyuespace.apk"));
        home();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复借书问题\n提升速度", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel).getVisibility());
        dialog.findViewById(R.id.update_confirm).performClick();
        // The download reaches 100% and the file is on storage, yet the signature check refuses
        // the package with this toast.
        waitForToast("安装包校验失败");
        assertEquals("100%", ((TextView) dialog.findViewById(R.id.update_percent)).getText().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BanyueSpace/cache/banyuespace.apk").isFile());
    }
}
