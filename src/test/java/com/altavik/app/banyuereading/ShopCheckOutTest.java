/*
 * Tests the order confirmation screen in three starting modes. An order can come from chosen cart
 * lines, from one goods bought at once (type book), or from an unpaid order (type old_order). Each
 * test waits for the shown total, picks a payment way in a dialog and taps the pay button. It then
 * checks the order row in the stub Store table shop_orders: money, carriage, goods, address, and
 * status, which stays 0.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Intent;

import com.altavik.app.banyuereading.activity.ShopAddressListActivity;
import com.altavik.app.banyuereading.activity.ShopCarActivity;
import com.altavik.app.banyuereading.activity.ShopCheckOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checking out: the order is made from the cart (or one goods bought at once) and stays unpaid. */
public class ShopCheckOutTest extends AppTest {

    @Test
    public void anOrderIsMadeFromTheCartAndStaysUnpaid() {
        signIn("1");
        ShopCarActivity cart = start(ShopCarActivity.class, "type", "home");
        list(cart, R.id.suggestion, 2);
        cart.findViewById(R.id.shop_car_checkall2_click).performClick();
        cart.findViewById(R.id.shop_car_count).performClick();
        // The screen is started from the intent the cart sent, so it gets the two chosen lines.
        ShopCheckOrderActivity screen = start(ShopCheckOrderActivity.class, next(cart, ShopCheckOrderActivity.class));
        // The goods total of 80.00 comes from the two cart lines; the 5.00 carriage is shown
        // apart.
        waitUntil(() -> "80.00".equals(text(screen, R.id.shop_car_all)));
        assertEquals("张三", text(screen, R.id.shop_check_order_name));
        assertEquals("湖北省武汉市洪山区珞喻路100号", text(screen, R.id.shop_check_order_address));
        assertEquals("同城快递 ¥5.00元", text(screen, R.id.shop_check_order_yun));

        screen.findViewById(R.id.shop_check_order_addressAere).performClick();
        Intent choose = next(screen, ShopAddressListActivity.class);
        assertEquals("order", choose.getStringExtra("type"));
        // The return from the address list is simulated with the extras that list would send, and
        // the screen shows the new address.
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("address_id", "2")
                .putExtra("name", "张三").putExtra("phone", "13800000001").putExtra("address", "湖北省武汉市江汉区解放大道200号"));
        assertEquals("湖北省武汉市江汉区解放大道200号", text(screen, R.id.shop_check_order_address));

        screen.findViewById(R.id.shop_car_count).performClick();
        // Paying before a payment way is chosen is refused.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.shop_check_order_payAere).performClick();
        answer("支付宝支付");
        assertEquals("支付宝支付", text(screen, R.id.shop_check_order_paywey));
        screen.findViewById(R.id.shop_car_count).performClick();
        // The order is made before paying; the payment then fails here, with this toast.
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // Order 4 is new; the other tests show the table holding three orders before.
        JSONObject order = Store.find("shop_orders", "shop_order_id", "4");
        assertEquals("0", order.optString("status"));
        assertEquals("80.00", order.optString("money"));
        // paymoney is money plus carriage: 80.00 + 5.00 = 85.00.
        assertEquals("85.00", order.optString("paymoney"));
        assertEquals("湖北省武汉市江汉区解放大道200号", order.optString("address"));
        assertEquals(2, order.optJSONArray("goods").length());
        // Ordering from the cart emptied user 1's cart in the Store.
        assertTrue(Store.where("shop_cart", "user_id", "1").isEmpty());
    }

    @Test
    public void buyingAtOnceCountsAndShipsFreeFrom99LeavingTheCart() {
        signIn("1");
        ShopCheckOrderActivity screen = start(ShopCheckOrderActivity.class, "type", "book", "book_id", "4");
        // One of goods 4 at 46.40 draws the 5.00 carriage.
        waitUntil(() -> "46.40".equals(text(screen, R.id.shop_car_all)));
        assertEquals("同城快递 ¥5.00元", text(screen, R.id.shop_check_order_yun));
        // Minus at a count of 1 is ignored, and the count stays 1.
        screen.findViewById(R.id.shop_check_order_jian).performClick();
        assertEquals("1", text(screen, R.id.shop_check_order_num));
        screen.findViewById(R.id.shop_check_order_jia).performClick();
        screen.findViewById(R.id.shop_check_order_jia).performClick();
        // Two pluses bring the count to 3: 46.40 × 3 = 139.20.
        assertEquals("139.20", text(screen, R.id.shop_car_all));
        screen.findViewById(R.id.shop_check_order_payAere).performClick();
        answer("微信支付");
        screen.findViewById(R.id.shop_car_count).performClick();
        waitUntil(() -> Store.find("shop_orders", "shop_order_id", "4") != null);

        JSONObject order = Store.find("shop_orders", "shop_order_id", "4");
        assertEquals("139.20", order.optString("paymoney"));
        // At 139.20 the carriage is 0.00, so paymoney equals the goods total.
        assertEquals("0.00", order.optString("carriage"));
        assertEquals(3, order.optJSONArray("goods").optJSONObject(0).optInt("count"));
        assertEquals("0", order.optString("status"));
        // Buying at once leaves both cart lines untouched.
        assertEquals(2, Store.where("shop_cart", "user_id", "1").size());
    }

    @Test
    public void anUnpaidOrderIsPaidAgainAndStaysOneUnpaidOrder() {
        signIn("1");
        // Order 3 is loaded from the Store with its total and its saved address.
        ShopCheckOrderActivity screen = start(ShopCheckOrderActivity.class, "type", "old_order", "shop_order_id", "3");
        waitUntil(() -> "47.00".equals(text(screen, R.id.shop_car_all)));
        assertEquals("湖北省武汉市江汉区解放大道200号", text(screen, R.id.shop_check_order_address));
        screen.findViewById(R.id.shop_check_order_payAere).performClick();
        answer("微信支付");
        screen.findViewById(R.id.shop_car_count).performClick();
        // Paying again records the new pay_method on order 3 itself.
        waitUntil(() -> "wxpay".equals(Store.find("shop_orders", "shop_order_id", "3").optString("pay_method")));
        assertEquals("0", Store.find("shop_orders", "shop_order_id", "3").optString("status"));
        // No order is added, and the table still holds three.
        assertEquals(3, Store.table("shop_orders").size());
    }

    @Test
    public void goodsThatCouldNotBeConfirmedAreNotOrdered() {
        signIn("1");
        // Goods 99 is not in the Store, so the load ends with this toast.
        ShopCheckOrderActivity screen = start(ShopCheckOrderActivity.class, "type", "book", "book_id", "99");
        waitForToast("商品不存在");
        screen.findViewById(R.id.shop_check_order_payAere).performClick();
        answer("支付宝支付");
        // With no confirmed price, the pay tap is refused and no order is made.
        assertEquals("商品价格异常", clickForToast(screen, R.id.shop_car_count));
        assertEquals(3, Store.table("shop_orders").size());
    }
}
