/*
 * Checks scanning a cabinet's QR code on both scan screens. show encodes a code into a 240x240
 * bitmap and passes it to the scanner view as a preview frame. The current screen requests the
 * camera permission, toggles the light, reports an unknown door with a retry, and records a
 * successful opening in door_openings before finishing. The older screen first closes for a user
 * with no deposit or a negative balance; otherwise it scans the same way and stays open after a
 * failure.
 */
package com.altavik.app.banyuereading;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.altavik.app.banyuereading.activity.ScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mylhyl.zxing.scanner.ScannerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scan to open a cabinet (activity/ScanActivity and Views/ScanActivity). */
public class ScanTest extends AppTest {

    /** The camera sees the code printed on a cabinet. */
    static void show(Activity screen, String code) throws WriterException {
        // Encodes the text as a 240 by 240 QR matrix.
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[240 * 240];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major order: i % 240 is x and i / 240 is y, so i = 241 is (1, 1); set modules
            // are opaque black and all others opaque white.
            pixels[i] = matrix.get(i % 240, i / 240) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // A stride of 240 matches the width, so each row of the array fills one row of the bitmap.
        frame.setPixels(pixels, 0, 240, 0, 0, 240, 240);
        ((ScannerView) screen.findViewById(R.id.scannerView)).onPreviewFrame(frame);
    }

    static int image(Activity screen, int id) {
        // The resource id the drawable was made from, so the icon can be compared with an
        // R.drawable value.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aScannedCabinetOpensAndAnUnknownCodeMayBeTriedAgain() throws WriterException {
        signIn("1");
        ScanActivity screen = start(ScanActivity.class, intent(ScanActivity.class));
        // The first permission requested is the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Each click on the light swaps its icon, so two clicks restore the first one.
        screen.findViewById(R.id.light).performClick();
        assertEquals(R.drawable.zhaoming2, image(screen, R.id.light));
        screen.findViewById(R.id.light).performClick();
        assertEquals(R.drawable.zhaoming, image(screen, R.id.light));

        // Site BY9999 is unknown: the screen shows a toast, the failure text and image, and keeps
        // a retry button.
        show(screen, "BY9999--801201001");
        waitUntil(() -> screen.findViewById(R.id.saoma_result).getVisibility() == View.VISIBLE);
        assertEquals("开柜异常：柜门不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("二维码已走失，请一分钟后重试", text(screen, R.id.saoma_text));
        assertEquals(R.drawable.shibai, image(screen, R.id.saoma_img));
        // The retry brings the scanner view back for another code.
        screen.findViewById(R.id.saoma_try).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_scannerView).getVisibility());

        // Site BY1001 opens, and the opening is stored for user 1 with that site_no.
        show(screen, "BY1001--801201001");
        waitUntil(() -> "开柜成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("扫码成功\n柜门已开启", text(screen, R.id.saoma_text));
        assertEquals(R.drawable.kaiqi, image(screen, R.id.saoma_img));
        assertEquals(View.GONE, screen.findViewById(R.id.saoma_try).getVisibility());
        assertEquals("BY1001", Store.find("door_openings", "user_id", "1").optString("site_no"));
        waitUntil(screen::isFinishing);
    }

    @Test
    public void theOlderScanChecksTheDepositAndTheBalanceFirst() throws Exception {
        // User 2 has no deposit, so the older screen closes at once with its message.
        signIn("2");
        com.altavik.app.banyuereading.Views.ScanActivity noDeposit = start(com.altavik.app.banyuereading.Views.ScanActivity.class,
                intent(com.altavik.app.banyuereading.Views.ScanActivity.class));
        waitUntil(noDeposit::isFinishing);
        assertEquals("请先缴纳押金！", ShadowToast.getTextOfLatestToast());

        signIn("1");
        // A negative balance closes the screen with the balance message; with 20 set next,
        // scanning goes ahead.
        Store.find("users", "user_id", "1").put("money", -3.5);
        com.altavik.app.banyuereading.Views.ScanActivity owing = start(com.altavik.app.banyuereading.Views.ScanActivity.class,
                intent(com.altavik.app.banyuereading.Views.ScanActivity.class));
        waitUntil(owing::isFinishing);
        assertEquals("当前账户余额不足，无法开柜！", ShadowToast.getTextOfLatestToast());

        Store.find("users", "user_id", "1").put("money", 20);
        com.altavik.app.banyuereading.Views.ScanActivity screen = start(com.altavik.app.banyuereading.Views.ScanActivity.class,
                intent(com.altavik.app.banyuereading.Views.ScanActivity.class));
        // This door at BY1002 is unknown, and the older screen stays open; the second code, which
        // differs only after the dashes, opens it.
        show(screen, "BY1002--801201001");
        waitUntil(() -> screen.findViewById(R.id.saoma_result).getVisibility() == View.VISIBLE);
        assertEquals("开柜异常：柜门不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.saoma_try).performClick();
        show(screen, "BY1002--801202001");
        waitUntil(() -> "开柜成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("扫码成功\n柜门已开启", text(screen, R.id.saoma_text));
        assertTrue(Store.find("door_openings", "site_no", "BY1002") != null);
    }
}
