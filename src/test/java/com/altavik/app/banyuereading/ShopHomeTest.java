/*
 * Signs in as user 1, opens the shop tab of the home screen, and clicks through it: a goods cell
 * inside one class row, each entry row, the search box and two banner pages. Each click is checked
 * by reading the next screen launched from home and comparing one extra on its intent. The checks
 * run in sequence on the same home activity, so each launch is read right after the click that
 * caused it.
 */
package com.altavik.app.banyuereading;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.altavik.app.banyuereading.activity.HomeActivity;
import com.altavik.app.banyuereading.activity.ShopAddressListActivity;
import com.altavik.app.banyuereading.activity.ShopCarActivity;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
import com.altavik.app.banyuereading.activity.ShopGoodsClassifyActivity;
import com.altavik.app.banyuereading.activity.ShopSearchActivity;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.youth.banner.Banner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The shop tab of the home screen: its entries, classes with their goods, and the banner. */
public class ShopHomeTest extends AppTest {

    @Test
    public void theShopTabOpensItsScreens() {
        signIn("1");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.shopArea).performClick();
        RecyclerView classes = list(home, R.id.shop_home_list2, 3);
        // The goods grid is looked up inside the class row with this heading, so the cell clicked
        // belongs to that class and the detail it opens must carry book id 6.
        RecyclerView goods = row(classes, "// 科普百科 //").findViewById(R.id.subGrid);
        row(shown(goods), "海底的秘密").performClick();
        assertEquals("6", next(home, ShopDetailActivity.class).getStringExtra("book_id"));

        RecyclerView entries = shown(home.findViewById(R.id.shop_home_list1));
        row(entries, "分类").performClick();
        next(home, ShopGoodsClassifyActivity.class);
        row(entries, "购物车").performClick();
        assertEquals("home", next(home, ShopCarActivity.class).getStringExtra("type"));
        row(entries, "地址").performClick();
        assertEquals("no", next(home, ShopAddressListActivity.class).getStringExtra("type"));
        home.findViewById(R.id.shop_home_search).performClick();
        assertEquals("home", next(home, ShopSearchActivity.class).getStringExtra("type"));

        Banner banner = home.findViewById(R.id.shop_home_banner);
        // Page 1 is set without smooth scrolling, so the switch happens at once rather than over
        // an animation.
        banner.setCurrentItem(1, false);
        shown(classes);
        // The banner gets a fixed 1080 by 400 size and is laid out, so its children have bounds
        // before the last one is clicked.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);
        ((ViewGroup) banner).getChildAt(banner.getChildCount() - 1).performClick();
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=1", next(home, WebViewActivity.class).getStringExtra("url"));
        // Back on page 0, the first child is clicked and must open a different news id than page 1
        // did, so the two pages lead to two distinct addresses.
        banner.setCurrentItem(0, false);
        ((ViewGroup) banner).getChildAt(0).performClick();
        assertEquals("http://203.0.113.10/app/show?newsinfo_id=3", next(home, WebViewActivity.class).getStringExtra("url"));
    }
}
