/*
 * Tests the cart screen for user 1: choosing lines, the running total and count on its buttons,
 * and changing counts. It also covers checking out, deleting, and the cart when it comes back
 * empty or never loads. Totals are checked as text after each tap, and count changes and deletes
 * are also checked in the stub Store tables shop_cart and shop_goods. answeredBy gives the server
 * answer for the block it wraps; here it builds a two-shop cart and an emptied cart.
 */
package com.altavik.app.banyuereading;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.altavik.app.banyuereading.activity.ShopCarActivity;
import com.altavik.app.banyuereading.activity.ShopCheckOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cart: counts, the total of what is chosen, deleting, checking out. */
public class ShopCartTest extends AppTest {

    @Test
    public void theCartCountsChoosesDeletesAndChecksOut() {
        signIn("1");
        ShopCarActivity screen = start(ShopCarActivity.class, "type", "home");
        RecyclerView goods = list(screen, R.id.suggestion, 2);
        assertEquals("购物车", text(screen, R.id.text_title));
        // Nothing is chosen yet, so checking out is refused.
        screen.findViewById(R.id.shop_car_count).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.shop_car_checkall2_click).performClick();
        // Choosing all sums price times count over the two lines: 25.00 × 2 + 30.00 × 1 = 80.00.
        assertEquals("¥ 80.00", text(screen, R.id.shop_car_all));
        assertEquals("结算(2)", text(screen, R.id.shop_car_count));
        row(goods, "小熊的月亮").findViewById(R.id.shop_car_item_jia).performClick();
        // One more 小熊的月亮 adds its 25.00, so 80.00 + 25.00 = 105.00. Its count in the Store goes
        // from 2 to 3.
        waitUntil(() -> "¥ 105.00".equals(text(screen, R.id.shop_car_all)));
        assertEquals(3, Store.find("shop_cart", "book_id", "1").optInt("count"));
        row(shown(goods), "风的声音").findViewById(R.id.shop_car_item_jian).performClick();
        // 风的声音 is at a count of 1, so minus is refused.
        assertEquals("商品不能再减少了", ShadowToast.getTextOfLatestToast());
        row(shown(goods), "风的声音").findViewById(R.id.shop_car_item_check_click).performClick();
        // Unchoosing 风的声音 takes out its 30.00: 105.00 − 30.00 = 75.00, with one line left to pay.
        assertEquals("¥ 75.00", text(screen, R.id.shop_car_all));
        assertEquals("结算(1)", text(screen, R.id.shop_car_count));

        screen.findViewById(R.id.shop_car_count).performClick();
        Intent checkOut = next(screen, ShopCheckOrderActivity.class);
        assertEquals("car", checkOut.getStringExtra("type"));
        List<HashMap<String, Object>> chosen = (List<HashMap<String, Object>>) checkOut.getSerializableExtra("data");
        assertEquals("1", chosen.get(0).get("shopcart_id"));
        assertEquals(1, chosen.size());

        // text_more switches the bar to delete mode and its label becomes 完成.
        screen.findViewById(R.id.text_more).performClick();
        assertEquals("完成", text(screen, R.id.text_more));
        screen.findViewById(R.id.shop_car_delete).performClick();
        answer("确定");
        // The line still chosen, 小熊的月亮, is deleted after 确定, and the other line stays.
        waitUntil(() -> shown(goods).getAdapter().getItemCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(Store.find("shop_cart", "book_id", "1"));
        // User 1's remaining cart row is looked up by its book_id in shop_goods to check that it
        // is 风的声音.
        assertEquals("风的声音", Store.find("shop_cart", "user_id", "1") == null ? null
                : Store.find("shop_goods", "book_id", Store.find("shop_cart", "user_id", "1").optString("book_id")).optString("book_name"));
    }

    /** A cart line as the server sends it in a shop's goodsList. */
    private static String line(String cartId, String bookId, String name, String price, int count) {
        // The JSON is built by concatenation, so arguments must not contain quotes or backslashes.
        // The count goes in as a string, and the image path follows from the book id.
        return "{\"shopcart_id\":\"" + cartId + "\",\"book_id\":\"" + bookId + "\",\"book_name\":\"" + name
                + "\",\"sell_price\":\"" + price + "\",\"count\":\"" + count + "\",\"imgpath\":\"upload/shop/" + bookId + ".png\"}";
    }

    @Test
    public void aCartOfGoodsFromTwoShopsShowsAndTotalsThemAll() {
        signIn("1");
        // Two shops, the first with two lines and the second with one; all three are listed
        // together.
        String twoShops = "{\"code\":\"200\",\"message\":\"成功\",\"data\":["
                + "{\"goodsList\":[" + line("1", "1", "小熊的月亮", "25.00", 2) + "," + line("2", "3", "风的声音", "30.00", 1) + "]},"
                + "{\"goodsList\":[" + line("3", "4", "恐龙时代", "46.40", 1) + "]}]}";
        answeredBy(twoShops, () -> {
            ShopCarActivity screen = start(ShopCarActivity.class, "type", "home");
            RecyclerView goods = list(screen, R.id.suggestion, 3);
            assertEquals(3, rows(goods));
            screen.findViewById(R.id.shop_car_checkall2_click).performClick();
            // The total runs across both shops: 25.00 × 2 + 30.00 × 1 + 46.40 × 1 = 126.40.
            assertEquals("¥ 126.40", text(screen, R.id.shop_car_all));
            assertEquals("结算(3)", text(screen, R.id.shop_car_count));
        });
    }

    @Test
    public void aCartEmptiedByDeletingShowsNothingLeft() {
        signIn("1");
        ShopCarActivity screen = start(ShopCarActivity.class, "type", "home");
        RecyclerView goods = list(screen, R.id.suggestion, 2);
        screen.findViewById(R.id.shop_car_checkall2_click).performClick();
        screen.findViewById(R.id.text_more).performClick();
        // the server deletes and then answers the cart with no shop at all
        answeredBy("{\"code\":\"200\",\"message\":\"删除成功\",\"data\":[]}", () -> {
            // Both lines were chosen before delete mode, so both go, and the answer leaves no
            // line.
            screen.findViewById(R.id.shop_car_delete).performClick();
            answer("确定");
            waitUntil(() -> rows(goods) == 0);
        });
        // With no lines left, the total falls to 0.00 and the delete button counts none.
        assertEquals("¥ 0.00", text(screen, R.id.shop_car_all));
        assertEquals("删除(0)", text(screen, R.id.shop_car_delete));
    }

    @Test
    public void aCartThatDidNotLoadAnswersItsButtons() {
        signIn("1");
        noNetwork(() -> {
            ShopCarActivity screen = start(ShopCarActivity.class, "type", "home");
            // The failed load is settled before any tap, so the buttons act on an empty cart.
            answered();
            screen.findViewById(R.id.shop_car_checkall2_click).performClick();
            // Choosing all on an empty list still chooses nothing, so paying is refused.
            assertEquals("请选择商品", clickForToast(screen, R.id.shop_car_count));
            screen.findViewById(R.id.text_more).performClick();
            screen.findViewById(R.id.shop_car_delete).performClick();
            answer("确定");
            // Deleting with nothing chosen is refused with the same toast after 确定.
            assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        });
    }
}
