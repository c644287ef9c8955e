/*
 * Exercises the older HomePageActivity. The first test checks the signed-in user's name, tab
 * selection, fragment visibility, the unopened shop tab and the two-press back exit. The second
 * test adds a new app version in stubserver.Store and starts the update service before the home.
 * It then follows the update dialog and the floating progress view through a download whose
 * package is rejected for its signature. home() signs in as user 1 and starts the screen for both
 * tests.
 */
package com.altavik.app.banyuereading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.altavik.app.banyuereading.Fragments.HomePageFragment;
import com.altavik.app.banyuereading.Fragments.MyPageFragment;
import com.altavik.app.banyuereading.Views.HomePageActivity;
import com.altavik.app.banyuereading.service.ServiceSubclass;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.im.ytx.common.CCPAppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older version's home: its tabs, the user's name, back twice, and its update with the floating progress. */
public class OldHomeTest extends AppTest {

    private HomePageActivity home() {
        signIn("1");
        return start(HomePageActivity.class);
    }

    @Test
    public void homeNamesTheUserSwapsTabsAndBackTwiceGoesHome() {
        HomePageActivity home = home();
        // The name reaches CCPAppManager's client user asynchronously, so the test waits for it
        // before clicking.
        waitUntil(() -> "张三".equals(CCPAppManager.getClientUser().getUserName()));
        home.findViewById(R.id.myArea).performClick();
        assertTrue(home.findViewById(R.id.myIcon).isSelected() && !home.findViewById(R.id.homeIcon).isSelected());
        // Only the two tab fragments are checked, and other fragments in the manager are skipped.
        // My page must be the only visible one.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomePageFragment || page instanceof MyPageFragment) {
                assertEquals(page instanceof MyPageFragment, page.isVisible());
            }
        }
        home.findViewById(R.id.shopArea).performClick();
        waitUntil(() -> find(home.getWindow().getDecorView(), "暂未开放") != null);

        // Clears earlier started intents, so the checks below see only what the back presses
        // start.
        shadowOf(home).clearNextStartedActivities();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press starts an intent in the home category.
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateShowsTheFloatingProgressAndRefusesAPackageOfAnotherSignature() throws Exception {
        // Adds a version record with an update text, a non-mandatory flag and a download address
        // for the update check to offer.
        Store.table("app_versions").add(new JSONObject().put("versionNo", 2).put("updateInfo", "修复借书问题")
                .put("is_mandatory", "0").put("url", "http://203.0.113.1/download/banyuespace.apk"));
        // Grants overlay permission so the service can add its floating view to the window
        // manager.
        ShadowSettings.setCanDrawOverlays(true);
        // the service that an earlier start of the home page started, as this one starts it
        Intent check = new Intent(RuntimeEnvironment.getApplication(), ServiceSubclass.class).setAction("com.altavik.app.banyuereading.check.update");
        // The service is created and started by hand. The assertion after the home starts checks
        // that the home sends this same intent, compared with filterEquals.
        ServiceSubclass service = Robolectric.buildService(ServiceSubclass.class, check).create().startCommand(0, 1).get();
        HomePageActivity home = home();
        assertTrue(check.filterEquals(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复借书问题", shadowOf(dialog).getMessage().toString());
        // The floating view is the first TextView among the views added to the service's window
        // manager.
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        waitUntil(() -> windows.getViews().stream().anyMatch(v -> v instanceof TextView));
        TextView floating = (TextView) windows.getViews().stream().filter(v -> v instanceof TextView).findFirst().get();
        assertEquals("发现新版本", floating.getText().toString());

        // In this dialog the negative button starts the download. The floating text then counts up
        // to 100%.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "更新下载中 100%".equals(floating.getText().toString()));
        // After the download the signature check fails and is logged under this tag. No apk may
        // remain in the cache, and no further screen is started.
        waitUntil(() -> !ShadowLog.getLogsForTag("File download Error").isEmpty());
        assertEquals("Package signature does not match", ShadowLog.getLogsForTag("File download Error").get(0).msg);
        assertEquals(0, new File(BasicHelper.getCachePath()).listFiles(f -> f.getName().endsWith(".apk")).length);
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
