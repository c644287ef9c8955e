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
        screen.findViewById(R.id.shop_car_count).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.shop_car_checkall2_click).performClick();
        assertEquals("¥ 80.00", text(screen, R.id.shop_car_all));
        assertEquals("结算(2)", text(screen, R.id.shop_car_count));
        row(goods, "小熊的月亮").findViewById(R.id.shop_car_item_jia).performClick();
        waitUntil(() -> "¥ 105.00".equals(text(screen, R.id.shop_car_all)));
        assertEquals(3, Store.find("shop_cart", "book_id", "1").optInt("count"));
        row(shown(goods), "风的声音").findViewById(R.id.shop_car_item_jian).performClick();
        assertEquals("商品不能再减少了", ShadowToast.getTextOfLatestToast());
        row(shown(goods), "风的声音").findViewById(R.id.shop_car_item_check_click).performClick();
        assertEquals("¥ 75.00", text(screen, R.id.shop_car_all));
        assertEquals("结算(1)", text(screen, R.id.shop_car_count));

        screen.findViewById(R.id.shop_car_count).performClick();
        Intent checkOut = next(screen, ShopCheckOrderActivity.class);
        assertEquals("car", checkOut.getStringExtra("type"));
        List<HashMap<String, Object>> chosen = (List<HashMap<String, Object>>) checkOut.getSerializableExtra("data");
        assertEquals("1", chosen.get(0).get("shopcart_id"));
        assertEquals(1, chosen.size());

        screen.findViewById(R.id.text_more).performClick();
        assertEquals("完成", text(screen, R.id.text_more));
        screen.findViewById(R.id.shop_car_delete).performClick();
        answer("确定");
        waitUntil(() -> shown(goods).getAdapter().getItemCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(Store.find("shop_cart", "book_id", "1"));
        assertEquals("风的声音", Store.find("shop_cart", "user_id", "1") == null ? null
                : Store.find("shop_goods", "book_id", Store.find("shop_cart", "user_id", "1").optString("book_id")).optString("book_name"));
    }
}
