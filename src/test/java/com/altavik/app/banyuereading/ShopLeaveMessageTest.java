/*
 * Checks the shop message screen. Submitting empty text is refused with a toast, and typing
 * updates a length counter. A sent message finishes the screen and leaves one row in the store's
 * shop_messages table for user 1. A reply that is an HTML page rather than the server's answer is
 * reported as a failure, and the screen stays open.
 */
package com.altavik.app.banyuereading;

import android.widget.EditText;

import com.altavik.app.banyuereading.activity.ShopLeveaMessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShopLeaveMessageTest extends AppTest {

    @Test
    public void aMessageIsLeft() {
        signIn("1");
        ShopLeveaMessageActivity screen = start(ShopLeveaMessageActivity.class);
        assertEquals("留言", text(screen, R.id.text_title));
        screen.findViewById(R.id.text_more).performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.shop_leave_message_edit)).setText("想买一套恐龙的书");
        // The counter shows the typed length over 200; the eight characters typed give 8/200.
        assertEquals("8/200", text(screen, R.id.shop_leave_message_num));
        screen.findViewById(R.id.text_more).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertEquals("想买一套恐龙的书", Store.where("shop_messages", "user_id", "1").get(0).optString("message"));
        // Exactly one row is expected, so the earlier click with empty text must not have stored
        // anything.
        assertTrue(Store.where("shop_messages", "user_id", "1").size() == 1);
    }

    @Test
    public void aMessageAnsweredByAPageInsteadOfTheServerIsNotTakenAsSent() {
        signIn("1");
        ShopLeveaMessageActivity screen = start(ShopLeveaMessageActivity.class);
        ((EditText) screen.findViewById(R.id.shop_leave_message_edit)).setText("想买一套恐龙的书");
        // The click and the wait for the failure toast both run inside the block given to
        // answeredBy with this HTML body, not after it.
        answeredBy("<html><body>请先登录网络</body></html>", () -> {
            screen.findViewById(R.id.text_more).performClick();
            waitForToast("提交失败");
        });
        assertFalse(screen.isFinishing());
    }
}
