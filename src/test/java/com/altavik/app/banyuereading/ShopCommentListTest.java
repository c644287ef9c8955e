package com.altavik.app.banyuereading;

import android.support.v7.widget.RecyclerView;

import com.altavik.app.banyuereading.activity.ShopCommentListActivity;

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
        row(comments, "画面很温柔，纸张也好。").findViewById(R.id.shop_comment_delete).performClick();
        waitUntil(() -> rows(comments) == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(find(shown(comments), "画面很温柔，纸张也好。"));
        assertNull(Store.find("shop_comments", "comment_id", "2"));
    }
}
