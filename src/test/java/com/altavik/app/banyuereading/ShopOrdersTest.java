/*
 * Exercises the shop order screens against rows in the store's shop_orders and shop_comments
 * tables. It covers the order list filtered by state tabs, the buttons each state shows, and the
 * store changes that confirming, paying, commenting and deleting cause. It also covers the order
 * detail and its buy-again hand-off to the cart, and the comment form. The form cases include an
 * order of eight books filled one row at a time and an order whose goods never loaded. Two tests
 * add an order 4 by copying order 1 or 3 and overriding fields, so they rely on those rows being
 * present. Store changes and list contents are awaited with waitUntil rather than checked at once.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.altavik.app.banyuereading.activity.ShopCarActivity;
import com.altavik.app.banyuereading.activity.ShopCheckOrderActivity;
import com.altavik.app.banyuereading.activity.ShopOrderDetailActivity;
import com.altavik.app.banyuereading.activity.ShopOrderListActivity;
import com.altavik.app.banyuereading.activity.ShopWrightCommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Orders: the list by state and what each state lets the user do, the detail, commenting. */
public class ShopOrdersTest extends AppTest {

    @Test
    public void ordersAreListedByStateReceivedDeletedPaidAndCommented() throws Exception {
        signIn("1");
        ShopOrderListActivity screen = start(ShopOrderListActivity.class);
        RecyclerView orders = list(screen, R.id.suggestion, 10);
        assertEquals("待付款", ((android.widget.TextView) row(orders, "城市里的猫").getRootView().findViewById(R.id.shop_order_item_state)).getText().toString());

        screen.findViewById(R.id.shop_order_daishouhuo).performClick();
        // Waiting on a title as well as the count tells this tab's rows apart from a list that
        // merely has three rows.
        waitUntil(() -> rows(orders) == 3 && find(shown(orders), "恐龙时代") != null);
        View bottom = row(orders, "合计：¥ 46.40  (运费：¥ 5.00)");
        assertFalse(bottom.findViewById(R.id.shop_order_item_pay).isShown());
        // Confirming receipt must set order 2 to status 2 in the store, after which the tab holds
        // no rows.
        bottom.findViewById(R.id.shop_order_item_sure).performClick();
        waitUntil(() -> "2".equals(Store.find("shop_orders", "shop_order_id", "2").optString("status")));
        waitUntil(() -> rows(orders) == 0);

        screen.findViewById(R.id.shop_order_all).performClick();
        // Order 3's row shows a 42.00 total with 5.00 freight; its pay button must open checkout
        // with order id 3.
        waitUntil(() -> find(shown(orders), "合计：¥ 42.00  (运费：¥ 5.00)") != null);
        row(orders, "合计：¥ 42.00  (运费：¥ 5.00)").findViewById(R.id.shop_order_item_pay).performClick();
        assertEquals("3", next(screen, ShopCheckOrderActivity.class).getStringExtra("shop_order_id"));

        screen.findViewById(R.id.shop_order_daipingjia).performClick();
        // The to-comment tab must show 7 rows, including this book.
        waitUntil(() -> rows(orders) == 7 && find(shown(orders), "山那边的村庄") != null);
        row(orders, "合计：¥ 61.80  (运费：¥ 5.00)").findViewById(R.id.shop_order_item_comment).performClick();
        Intent comment = next(screen, ShopWrightCommentActivity.class);
        assertEquals("1", comment.getStringExtra("data"));
        // The comment screen is not run here. The store row is marked commented by hand and a
        // RESULT_OK is delivered, after which the list must show the commented label with its 7
        // rows unchanged.
        Store.find("shop_orders", "shop_order_id", "1").put("iscomment", "1");
        shadowOf(screen).receiveResult(comment, Activity.RESULT_OK, null);
        waitUntil(() -> find(shown(orders), "已评价") != null);
        assertEquals(7, rows(orders));
        // Deleting order 1 removes its row from the store; the list then loses that book but still
        // shows the other order's book.
        row(orders, "合计：¥ 61.80  (运费：¥ 5.00)").findViewById(R.id.shop_order_item_delete).performClick();
        waitUntil(() -> Store.find("shop_orders", "shop_order_id", "1") == null);
        waitUntil(() -> find(shown(orders), "山那边的村庄") == null && find(orders, "恐龙时代") != null);
    }

    @Test
    public void theDetailShowsTheOrderAndBuysItAgain() {
        signIn("1");
        ShopOrderDetailActivity screen = start(ShopOrderDetailActivity.class, "shop_order_id", "1");
        RecyclerView goods = list(screen, R.id.suggestion, 4);
        assertEquals("交易完成", text(screen, R.id.shop_order_detail_state));
        // 66.80 equals the 61.80 total plus the 5.00 freight shown for the same order in the list
        // test.
        assertEquals("¥66.80", text(screen, R.id.shop_order_detail_shiPrice));
        assertEquals("订单编号：20240301000001", text(screen, R.id.shop_order_detail_orderNum));
        row(goods, "山那边的村庄");
        screen.findViewById(R.id.shop_order_detail_buyAgin).performClick();
        Intent again = next(screen, ShopCarActivity.class);
        // Buy again passes the order's book ids as a serialized list in the data extra, here 3
        // then 2.
        assertEquals(Arrays.asList("3", "2"), again.getSerializableExtra("data"));

        // The cart is started with that same intent, so its 91.80 total and count of 2 come from
        // those two ids.
        ShopCarActivity cart = start(ShopCarActivity.class, again);
        list(cart, R.id.suggestion, 3);
        assertEquals("¥ 91.80", text(cart, R.id.shop_car_all));
        assertEquals("结算(2)", text(cart, R.id.shop_car_count));
    }

    @Test
    public void anOrderIsCommentedOnce() {
        signIn("1");
        ShopWrightCommentActivity screen = start(ShopWrightCommentActivity.class, "data", "1");
        RecyclerView goods = list(screen, R.id.suggestion, 2);
        ((EditText) row(goods, "山那边的村庄").findViewById(R.id.shop_comment_edit)).setText("孩子很喜欢");
        screen.findViewById(R.id.text_more).performClick();
        // Only one of the two books has text, so submit is refused and the screen stays open.
        assertEquals("请输入完整的商品评价", ShadowToast.getTextOfLatestToast());
        ((EditText) row(shown(goods), "风的声音").findViewById(R.id.shop_comment_edit)).setText("纸张好");
        screen.findViewById(R.id.text_more).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Store.find("shop_orders", "shop_order_id", "1").optString("iscomment"));
        assertEquals("纸张好", Store.where("shop_comments", "book_id", "3").get(0).optString("content"));
        // No rating bar was touched, so book 7 must be stored with 5.0 stars.
        assertEquals("5.0", Store.where("shop_comments", "book_id", "7").get(0).optString("stars"));
    }

    @Test
    public void aClosedOrderOffersOnlyToBeDeleted() throws Exception {
        signIn("1");
        // The JSON string round-trip copies order 3 into a new object, so overriding the id,
        // status -1 and the single 22.50 book leaves order 3 unchanged.
        Store.table("shop_orders").add(new JSONObject(Store.find("shop_orders", "shop_order_id", "3").toString())
                .put("shop_order_id", "4").put("order_num", "20240312000004").put("status", "-1").put("money", "22.50")
                .put("goods", new JSONArray().put(new JSONObject().put("snapshot_id", "5").put("book_id", "2")
                        .put("book_name", "星星去旅行").put("sell_price", "22.50").put("count", 1).put("imgpath", "upload/shop/2.png"))));
        ShopOrderListActivity screen = start(ShopOrderListActivity.class);
        RecyclerView orders = list(screen, R.id.suggestion, 13);
        assertNotNull(find(orders, "交易关闭"));
        View bottom = row(orders, "合计：¥ 22.50  (运费：¥ 5.00)");
        // A closed order (status -1) hides pay, cancel, confirm and comment, leaving delete as its
        // only action.
        assertFalse(bottom.findViewById(R.id.shop_order_item_pay).isShown());
        assertFalse(bottom.findViewById(R.id.shop_order_item_cancel).isShown());
        assertFalse(bottom.findViewById(R.id.shop_order_item_sure).isShown());
        assertFalse(bottom.findViewById(R.id.shop_order_item_comment).isShown());
        bottom.findViewById(R.id.shop_order_item_delete).performClick();
        waitUntil(() -> Store.find("shop_orders", "shop_order_id", "4") == null);
    }

    /** The row at the position, scrolled to on a list as tall as a phone's screen. */
    private static View onPhone(RecyclerView list, int position) {
        // Scrolling first and then measuring and laying out at 480 by 420 makes the layout manager
        // bind only the rows that fit around the position. findViewByPosition therefore returns
        // that row's current view, or null if it was not laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(420, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 420);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void eachBookOfALongOrderGetsItsOwnCommentAndStars() throws Exception {
        signIn("1");
        String[] names = {"小熊的月亮", "星星去旅行", "风的声音", "恐龙时代", "太阳系漫游", "海底的秘密", "山那边的村庄", "城市里的猫"};
        JSONArray goods = new JSONArray();
        // The eight books get snapshot ids 10 to 17 and book ids 1 to 8, so names[book_id - 1]
        // gives each book's name in the checks below.
        for (int i = 0; i < names.length; i++) {
            goods.put(new JSONObject().put("snapshot_id", String.valueOf(10 + i)).put("book_id", String.valueOf(i + 1))
                    .put("book_name", names[i]).put("sell_price", "20.00").put("count", 1).put("imgpath", "upload/shop/" + (i + 1) + ".png"));
        }
        // Order 4 is order 1 copied with these eight goods, so the form's rows come from this
        // store row.
        Store.table("shop_orders").add(new JSONObject(Store.find("shop_orders", "shop_order_id", "1").toString())
                .put("shop_order_id", "4").put("order_num", "20240312000004").put("goods", goods));
        ShopWrightCommentActivity screen = start(ShopWrightCommentActivity.class, "data", "4");
        RecyclerView form = screen.findViewById(R.id.suggestion);
        waitUntil(() -> rows(form) == names.length);
        for (int i = 0; i < names.length; i++) {
            // Filling one row at a time at a phone's size means earlier rows leave the screen
            // before submit. The stored comments then show whether each row's text and rating
            // survive its view being reused.
            View row = onPhone(form, i);
            ((EditText) row.findViewById(R.id.shop_comment_edit)).setText(names[i] + "很好看");
            // Only book 4 (i == 3) is rated 3; every other book keeps the default, checked as 5.0
            // below.
            if (i == 3) {
                ((RatingBar) row.findViewById(R.id.bookRating)).setRating(3);
            }
        }
        // Scrolling back to the top before submitting puts the later rows off screen again.
        onPhone(form, 0);
        screen.findViewById(R.id.text_more).performClick();
        waitUntil(screen::isFinishing);
        List<JSONObject> comments = Store.where("shop_comments", "shop_order_id", "4");
        assertEquals(names.length, comments.size());
        for (JSONObject comment : comments) {
            int book = comment.getInt("book_id");
            assertEquals(names[book - 1] + "很好看", comment.optString("content"));
            // Example: the comment for book_id 4 must read "恐龙时代很好看" with 3.0 stars; book_id 1
            // must read "小熊的月亮很好看" with 5.0.
            assertEquals(book == 4 ? "3.0" : "5.0", comment.optString("stars"));
        }
    }

    @Test
    public void anOrderWhoseGoodsDidNotLoadIsNotCommented() {
        signIn("1");
        // With the goods never loaded, the form has no rows to fill, and submit must still be
        // refused with the incomplete-comment toast.
        noNetwork(() -> {
            ShopWrightCommentActivity screen = start(ShopWrightCommentActivity.class, "data", "1");
            answered();
            assertEquals("请输入完整的商品评价", clickForToast(screen, R.id.text_more));
        });
        // The refusal must leave order 1 uncommented in the store.
        assertEquals("0", Store.find("shop_orders", "shop_order_id", "1").optString("iscomment"));
    }
}
