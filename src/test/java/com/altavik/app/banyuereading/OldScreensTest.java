/*
 * Covers the older guide and about screens. The guide must show its title text. The about screen
 * must show its version and accept a fingerprint success only while a finger is held on the logo;
 * a success after the finger is lifted is ignored.
 */
package com.altavik.app.banyuereading;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.altavik.app.banyuereading.Views.AboutActivity;
import com.altavik.app.banyuereading.Views.GuidsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The older version's guide and about screens. */
public class OldScreensTest extends AppTest {

    @Test
    public void theGuideShows() {
        GuidsActivity guide = start(GuidsActivity.class);
        assertNotNull(find(guide.getWindow().getDecorView(), "使用指南"));
    }

    @Test
    public void aboutShowsTheVersionAndChecksTheFingerprintWhileTheFingerIsDown() {
        Context app = RuntimeEnvironment.getApplication();
        // The fingerprint feature and detected hardware are both set before start, so the about
        // screen takes its fingerprint path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        AboutActivity about = start(AboutActivity.class);
        assertEquals("当前版本：v1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        // A down followed by an up ends the hold, so the success that follows must show no toast.
        touch(about, MotionEvent.ACTION_DOWN);
        touch(about, MotionEvent.ACTION_UP);
        fingerprints.authenticationSucceeds();
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the finger down again and not lifted, the next success shows the toast.
        touch(about, MotionEvent.ACTION_DOWN);
        fingerprints.authenticationSucceeds();
        assertEquals("开放指纹验证成功", ShadowToast.getTextOfLatestToast());
    }

    private static void touch(AboutActivity about, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, at position (10, 10) with no meta state,
        // dispatched straight to the logo view.
        about.findViewById(R.id.logo).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
