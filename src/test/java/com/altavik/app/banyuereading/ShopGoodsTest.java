/*
 * Tests the shop's goods screens. The detail screen has goods, description and comment pages, and
 * keeps goods, adds them to the cart and buys them. Other tests cover the shop search, the class
 * list, a class's goods, and paged lists whose failed page is fetched again by tapping its failure
 * row. Where the lifecycle matters, activities are built with Robolectric controllers. This checks
 * that a detail returned to keeps its own goods and that an answer arriving after destroy is
 * handled. Each test signs in user 1 and checks texts, toasts, started intents and Store rows.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.altavik.app.banyuereading.activity.ShopCarActivity;
import com.altavik.app.banyuereading.activity.ShopCheckOrderActivity;
import com.altavik.app.banyuereading.activity.ShopClassifyActivity;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
import com.altavik.app.banyuereading.activity.ShopGoodsClassifyActivity;
import com.altavik.app.banyuereading.activity.ShopSearchActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Goods: their detail with its three pages, search, and classes. */
public class ShopGoodsTest extends AppTest {

    @Test
    public void theDetailShowsTheGoodsAndKeepsAndAddsToTheCart() {
        signIn("1");
        ShopDetailActivity screen = start(ShopDetailActivity.class, "book_id", "1");
        waitUntil(() -> "小熊的月亮".equals(text(screen, R.id.shop_good_name)));
        assertEquals("¥ 25.00", text(screen, R.id.shop_good_price));
        assertEquals("评价(2)", text(screen, R.id.shop_good_commentNum));
        // The cart badge shows 3, which matches 2 + 1, the counts of the two cart lines.
        assertEquals("3", text(screen, R.id.shop_detail_carNum));
        assertEquals("未收藏", text(screen, R.id.shop_detail_keepText));
        // The detail page lists the goods' two comments, matching 评价(2).
        assertNotNull(row(list(screen, R.id.shop_good_comment, 2), "孩子每天睡前都要读一遍。"));

        // The keep button toggles: the first tap adds a shop_keeps row and the second removes it.
        // Each change shows only after the server answers.
        screen.findViewById(R.id.shop_detail_keepAere).performClick();
        waitUntil(() -> "已收藏".equals(text(screen, R.id.shop_detail_keepText)));
        assertNotNull(Store.find("shop_keeps", "book_id", "1"));
        screen.findViewById(R.id.shop_detail_keepAere).performClick();
        waitUntil(() -> "未收藏".equals(text(screen, R.id.shop_detail_keepText)));
        assertNull(Store.find("shop_keeps", "book_id", "1"));

        screen.findViewById(R.id.shop_detail_add).performClick();
        // Adding one raises the badge to 4 and the cart line of goods 1 from 2 to 3.
        waitUntil(() -> "4".equals(text(screen, R.id.shop_detail_carNum)));
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Store.find("shop_cart", "book_id", "1").optInt("count"));

        screen.findViewById(R.id.shop_good_writerAere).performClick();
        // Tapping the author opens the shop search with the author's name as data.
        assertEquals("林小雨", next(screen, ShopSearchActivity.class).getStringExtra("data"));
        screen.findViewById(R.id.text_detail).performClick();
        // The description page shows the goods' nrjj text.
        waitUntil(() -> text(screen, R.id.shop_detail_nrjj).startsWith("小熊想把月亮摘下来"));
        screen.findViewById(R.id.text_comment).performClick();
        RecyclerView comments = list(screen, R.id.shop_comment_comments, 2);
        row(comments, "孩子每天睡前都要读一遍。").findViewById(R.id.shop_comment_zanAere).performClick();
        waitUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // Praising adds one to the comment's count, which shows 4 after the answer.
        assertEquals("4", ((android.widget.TextView) row(shown(comments), "孩子每天睡前都要读一遍。").findViewById(R.id.shop_comment_zanNum)).getText().toString());

        screen.findViewById(R.id.shop_detail_buy).performClick();
        assertEquals("1", next(screen, ShopCheckOrderActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void aSearchFindsTheGoodsOfAnAuthor() {
        signIn("1");
        ShopSearchActivity screen = start(ShopSearchActivity.class, "type", "home");
        row(list(screen, R.id.hot_search, 5), "红楼梦").performClick();
        // 红楼梦 is a hot word with no goods, so the empty view shows.
        waitUntil(() -> screen.findViewById(R.id.noSearchResult).isShown());
        EditText box = screen.findViewById(R.id.searchBox);
        box.setText("王博");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = list(screen, R.id.searchResult, 2);
        // 王博 is the author of two goods, and 太阳系漫游 is goods 5.
        assertEquals(2, results.getAdapter().getItemCount());
        row(results, "太阳系漫游").performClick();
        assertEquals("5", next(screen, ShopDetailActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void aClassShowsItsGoods() {
        signIn("1");
        ShopGoodsClassifyActivity classes = start(ShopGoodsClassifyActivity.class);
        assertEquals("图书分类", text(classes, R.id.text_title));
        // Three classes are listed; the tapped one is passed on, and the class screen shows its
        // name as title.
        row(list(classes, R.id.suggestion, 3), "科普百科").performClick();
        ShopClassifyActivity screen = start(ShopClassifyActivity.class, next(classes, ShopClassifyActivity.class));
        assertEquals("科普百科", text(screen, R.id.text_title));
        RecyclerView goods = list(screen, R.id.suggestion, 3);
        // This row shows the price text of a goods in the class.
        assertNotNull(row(goods, "46.40元"));
        row(goods, "海底的秘密").performClick();
        assertEquals("6", next(screen, ShopDetailActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void backFromAnotherGoodsDetailTheFirstKeepsItsOwnGoods() {
        signIn("1");
        // A controller is used instead of start() so this detail can be paused, stopped and
        // restarted while other screens run.
        ActivityController<ShopDetailActivity> first = Robolectric.buildActivity(ShopDetailActivity.class,
                intent(ShopDetailActivity.class, "book_id", "2")).setup();
        waitUntil(() -> "星星去旅行".equals(text(first.get(), R.id.shop_good_name)));
        assertEquals("已收藏", text(first.get(), R.id.shop_detail_keepText));
        first.get().findViewById(R.id.shop_detail_gwcAere).performClick();
        Intent toCart = next(first.get(), ShopCarActivity.class);
        // The first detail is paused and stopped but not destroyed while the cart and a second
        // detail run.
        first.pause().stop();
        ShopCarActivity cart = start(ShopCarActivity.class, toCart);
        row(list(cart, R.id.suggestion, 2), "小熊的月亮").performClick();
        ActivityController<ShopDetailActivity> second = Robolectric.buildActivity(ShopDetailActivity.class,
                next(cart, ShopDetailActivity.class)).setup();
        waitUntil(() -> "小熊的月亮".equals(text(second.get(), R.id.shop_good_name)));
        // The second detail, showing goods 1, is destroyed before the first one comes back.
        second.pause().stop().destroy();
        cart.finish();

        first.restart().resume();
        answered();
        // The first detail still shows goods 2 as kept. Its keep tap removes only the row for
        // goods 2, and its buy sends book_id 2.
        assertEquals("已收藏", text(first.get(), R.id.shop_detail_keepText));
        first.get().findViewById(R.id.shop_detail_keepAere).performClick();
        waitUntil(() -> "未收藏".equals(text(first.get(), R.id.shop_detail_keepText)));
        assertNull(Store.find("shop_keeps", "book_id", "2"));
        assertNull(Store.find("shop_keeps", "book_id", "1"));
        first.get().findViewById(R.id.shop_detail_buy).performClick();
        assertEquals("2", next(first.get(), ShopCheckOrderActivity.class).getStringExtra("book_id"));
    }

    @Test
    public void aDetailLeftBeforeItsGoodsAnsweredStaysClosed() {
        signIn("1");
        ActivityController<ShopDetailActivity> screen;
        synchronized (Store.class) { // the server answers once the screen is gone
            // Setup sends the goods request, and destroy follows inside the lock, before any
            // answer.
            screen = Robolectric.buildActivity(ShopDetailActivity.class, intent(ShopDetailActivity.class, "book_id", "1")).setup();
            screen.pause().stop().destroy();
        }
        // The answer reaches a destroyed screen. An exception while handling it would fail the
        // test, and the screen must stay destroyed.
        answered();
        assertTrue(screen.get().isDestroyed());
    }

    /** Ten more goods of the class 科普百科 (id 2), which then has thirteen: two pages of ten. */
    private static void moreGoods() throws Exception {
        // Goods 101 to 110 go into class 2, by 王博 at a sell price of 16.00, using the image of
        // goods 4.
        for (int i = 1; i <= 10; i++) {
            Store.table("shop_goods").add(new JSONObject().put("book_id", String.valueOf(100 + i)).put("bookclass_id", "2")
                    .put("book_name", "百科第" + i + "册").put("zzxx", "王博").put("cbs", "长河出版社").put("price", "20.00")
                    .put("sell_price", "16.00").put("nrjj", "").put("imgpath", "upload/shop/4.png"));
        }
    }

    @Test
    public void aClassPageThatFailedOfflineIsAskedAgainByATapOnItsRow() throws Exception {
        signIn("1");
        // Class 科普百科 now has thirteen goods: ten on the first page and three on the second.
        moreGoods();
        ShopClassifyActivity screen = start(ShopClassifyActivity.class, "bookclass_id", "2", "class_name", "科普百科");
        RecyclerView goods = list(screen, R.id.suggestion, 10);
        // The second page is asked for offline and fails, so a retry row follows the first ten.
        noNetwork(() -> waitUntil(() -> find(shown(goods), "加载失败，请点我重试") != null));
        assertEquals(10, rows(goods));
        find(shown(goods), "加载失败，请点我重试").performClick();
        waitUntil(() -> find(shown(goods), "没有更多数据") != null);
        // Back online, the tap loads the other three, and the end row follows.
        assertEquals(13, rows(goods));
    }

    @Test
    public void aCommentPageRefusedByTheServerIsAskedAgainByATapOnItsRow() throws Exception {
        signIn("1");
        // Ten more comments on goods 1, by user 2, make twelve, which fill two pages.
        for (int i = 1; i <= 10; i++) {
            Store.table("shop_comments").add(new JSONObject().put("comment_id", String.valueOf(100 + i)).put("book_id", "1")
                    .put("user_id", "2").put("content", "第" + i + "条评价").put("stars", "5.0").put("praisenum", "0")
                    .put("praisers", "").put("create_time", "2024-04-01 10:00:00"));
        }
        ShopDetailActivity screen = start(ShopDetailActivity.class, "book_id", "1");
        screen.findViewById(R.id.text_comment).performClick();
        RecyclerView comments = list(screen, R.id.shop_comment_comments, 10);
        // The second page gets a code 500 answer; its message shows as a toast and the retry row
        // appears.
        answeredBy("{\"code\":\"500\",\"message\":\"服务器繁忙\",\"data\":null}",
                () -> waitUntil(() -> find(shown(comments), "加载失败，请点我重试") != null));
        assertEquals("服务器繁忙", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(comments));
        find(shown(comments), "加载失败，请点我重试").performClick();
        waitUntil(() -> find(shown(comments), "没有更多数据") != null);
        // The retry gets a normal answer with the last two comments.
        assertEquals(12, rows(comments));
    }
}
