/*
 * Checks the news screens. Both MoreInfoActivity versions load the list chosen by the title extra,
 * show the expected rows, and open WebViewActivity with a page address that carries the news id.
 * The web screen loads the given address and closes on back. The e-book screen requests storage
 * permission. Tests that need the user's own messages sign in first.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;
import android.Manifest;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.altavik.app.banyuereading.activity.EbookActivity;
import com.altavik.app.banyuereading.activity.MoreInfoActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news lists (activity/MoreInfoActivity), the web page they open, and the e-book screen. */
public class NewsTest extends AppTest {

    @Test
    public void theRecommendedNewsComePageByPageAndOpenTheirPage() {
        signIn("1");
        // The title extra picks which list is loaded. The same screen class is started again below
        // with another title.
        MoreInfoActivity screen = start(MoreInfoActivity.class, intent(MoreInfoActivity.class, "title", "小编力荐"));
        assertEquals("小编力荐", text(screen, R.id.text_title));
        RecyclerView list = screen.findViewById(R.id.suggestion);
        // two a page: the second page is asked for at the list's end, and it is the last
        waitUntil(() -> rows(shown(list)) == 3);
        // The footer text shows the list has reached its last page.
        assertNotNull(find(shown(list), "没有更多数据"));

        row(list, "亲子共读指南").performClick();
        Intent page = next(screen, WebViewActivity.class);
        // The page address carries the clicked item's id as newsinfo_id, so each row opens its own
        // item.
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=3", page.getStringExtra("url"));

        MoreInfoActivity messages = start(MoreInfoActivity.class, intent(MoreInfoActivity.class, "title", "最新消息"));
        RecyclerView messageList = messages.findViewById(R.id.suggestion);
        // the messages to everyone and the signed-in user's own, newest first
        waitUntil(() -> find(shown(messageList), "您预约的图书已到柜") != null);
        // The count covers both the general messages and those for user 1, so it depends on who is
        // signed in.
        assertEquals(6, rows(messageList));
    }

    @Test
    public void theOlderNewsListsOpenTheWebPage() {
        signIn("1");
        com.altavik.app.banyuereading.Views.MoreInfoActivity screen = start(com.altavik.app.banyuereading.Views.MoreInfoActivity.class,
                intent(com.altavik.app.banyuereading.Views.MoreInfoActivity.class, "title", "小编力荐"));
        assertEquals("小编力荐", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waiting for the adapter makes the item count below read after the list has been set up.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        find(shown(list), "和孩子一起读绘本的五个小建议。").performClick();
        Intent page = next(screen, WebViewActivity.class);
        // This older screen builds the page address on a different host from the newer one, and
        // the assertion pins that host.
        assertEquals("http://203.0.113.1/app/show?newsinfo_id=3", page.getStringExtra("url"));

        com.altavik.app.banyuereading.Views.MoreInfoActivity messages = start(com.altavik.app.banyuereading.Views.MoreInfoActivity.class,
                intent(com.altavik.app.banyuereading.Views.MoreInfoActivity.class, "title", "最新消息"));
        RecyclerView messageList = messages.findViewById(R.id.recyclerView);
        waitUntil(() -> messageList.getAdapter() != null);
        assertEquals(6, messageList.getAdapter().getItemCount());
    }

    @Test
    public void theWebPageLoadsItsAddressAndGoesBack() {
        WebViewActivity screen = start(WebViewActivity.class,
                intent(WebViewActivity.class, "url", "http://203.0.113.10/app/show?newsinfo_id=1"));
        WebView web = screen.findViewById(R.id.webView);
        // getLastLoadedUrl returns the address the screen passed to loadUrl, which must equal the
        // url extra unchanged.
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=1", shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.button_backward).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEbookScreenAsksForStorage() {
        EbookActivity screen = start(EbookActivity.class, intent(EbookActivity.class));
        assertEquals("电子书", text(screen, R.id.text_title));
        // The last permission request is checked for write-storage among the permissions it asked
        // for.
        assertTrue(java.util.Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        screen.findViewById(R.id.button_backward).performClick();
        assertTrue(screen.isFinishing());
    }
}
