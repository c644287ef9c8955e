/*
 * Tests the list of the signed-in user's comments on goods. Deleting a comment removes it from the
 * list and from the stub Store. A page that failed to load offline is fetched again by tapping its
 * failure row. The first page holds ten rows, and twelve comments need a second page.
 */
package com.altavik.app.banyuereading;

import android.support.v7.widget.RecyclerView;

import com.altavik.app.banyuereading.activity.ShopCommentListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class ShopCommentListTest extends AppTest {

    @Test
    public void myCommentsAreListedAndDeleted() {
        signIn("1");
        ShopCommentListActivity screen = start(ShopCommentListActivity.class);
        RecyclerView comments = list(screen, R.id.suggestion, 2);
        assertEquals(2, rows(comments));
        assertNotNull(row(comments, "恐龙时代"));
        // The delete button is found on the row holding this text, which the Store keeps as
        // comment_id 2.
        row(comments, "画面很温柔，纸张也好。").findViewById(R.id.shop_comment_delete).performClick();
        waitUntil(() -> rows(comments) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(find(shown(comments), "画面很温柔，纸张也好。"));
        assertNull(Store.find("shop_comments", "comment_id", "2"));
    }

    @Test
    public void aPageOfMyCommentsThatFailedOfflineIsAskedAgainByATapOnItsRow() throws Exception {
        signIn("1");
        // Ten more comments by user 1 make twelve, so the list needs a second page after the first
        // ten.
        for (int i = 1; i <= 10; i++) {
            Store.table("shop_comments").add(new JSONObject().put("comment_id", String.valueOf(100 + i)).put("book_id", "2")
                    .put("user_id", "1").put("content", "第" + i + "条评价").put("stars", "5.0").put("praisenum", "0")
                    .put("praisers", "").put("create_time", "2024-04-01 10:00:00"));
        }
        ShopCommentListActivity screen = start(ShopCommentListActivity.class);
        RecyclerView comments = list(screen, R.id.suggestion, 10);
        // Only the request for the second page runs offline, and the first ten rows stay.
        noNetwork(() -> waitUntil(() -> find(shown(comments), "加载失败，请点我重试") != null));
        assertEquals(10, rows(comments));
        find(shown(comments), "加载失败，请点我重试").performClick();
        // Back online, the tap loads the remaining two, and the list then marks its end.
        waitUntil(() -> find(shown(comments), "没有更多数据") != null);
        assertEquals(12, rows(comments));
        assertNotNull(find(shown(comments), "画面很温柔，纸张也好。"));
    }
}
