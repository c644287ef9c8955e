/*
 * Drives the review screen through its send button. Blank text is refused with a toast and the
 * screen stays open. Valid text is stored and the screen finishes with RESULT_OK. A server refusal
 * keeps the screen open and writes nothing. The results are checked on the screen and in the
 * Store's book_comments rows.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.widget.EditText;

import com.altavik.app.banyuereading.activity.WrightReviewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The review screen (activity/WrightReviewActivity), as both versions' book details start it. */
public class BookReviewTest extends AppTest {

    @Test
    public void aReviewIsSentAndAnEmptyOneRefused() {
        signIn("1");
        WrightReviewActivity screen = start(WrightReviewActivity.class,
                intent(WrightReviewActivity.class, "book_name", "围城", "isbn", "9787020000008"));
        EditText review = screen.findViewById(R.id.review);
        // Text made only of spaces counts as empty, so the refusal does not depend on the length
        // alone.
        review.setText("  ");
        screen.findViewById(R.id.send).performClick();
        assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        review.setText("好书，值得一读");
        screen.findViewById(R.id.send).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Comments for this isbn are filed under book_id "8". The newest is the last row, so the
        // check reads the final element.
        List<JSONObject> comments = Store.where("book_comments", "book_id", "8");
        assertEquals("好书，值得一读", comments.get(comments.size() - 1).optString("content"));
        // Nothing on the screen sets a rating, yet the stored stars are "5.0", which is the value
        // the send path submits by default.
        assertEquals("5.0", comments.get(comments.size() - 1).optString("stars"));
    }

    @Test
    public void aReviewTheServerRefusesKeepsTheScreen() {
        // User "9" is answered with "用户不存在", so no comment row may exist for that user afterwards.
        signIn("9");
        WrightReviewActivity screen = start(WrightReviewActivity.class,
                intent(WrightReviewActivity.class, "book_name", "围城", "isbn", "9787020000008"));
        type(screen, R.id.review, "好书，值得一读");
        assertEquals("用户不存在", clickForToast(screen, R.id.send));
        assertFalse(screen.isFinishing());
        // RESULT_CANCELED is the Activity default; it stays because the result becomes OK only on
        // success.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(Store.where("book_comments", "user_id", "9").isEmpty());
    }
}
