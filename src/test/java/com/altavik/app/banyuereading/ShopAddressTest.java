/*
 * Tests the shop's address screens for user 1. The list screen sets a default address and deletes
 * one. The add form takes its area from a three-step dialog and accepts only 武汉市. The edit form
 * asks before leaving with changes. Each test starts a screen with extras, taps views and answers
 * dialogs. It then checks texts, toasts, the activity's result and the rows of the stub Store
 * table shop_addresses.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavik.app.banyuereading.activity.ShopAddAddressActivity;
import com.altavik.app.banyuereading.activity.ShopAddressListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Addresses: the list, the default, deleting, adding with the area chosen, editing. */
public class ShopAddressTest extends AppTest {

    /**
     * Clicks the row equal to item in the ListView with id list inside the latest dialog, so a
     * dialog must already be showing. Rows are matched with equals, so the adapter must hold the
     * strings themselves. The row view comes from the adapter and is clicked with position and id
     * both set to i. A missing item fails the test with an AssertionError naming it.
     */
    private static void choose(int list, String item) {
        ListView view = ShadowDialog.getLatestDialog().findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            if (item.equals(view.getAdapter().getItem(i))) {
                view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    @Test
    public void theListSetsTheDefaultAndDeletes() {
        signIn("1");
        ShopAddressListActivity screen = start(ShopAddressListActivity.class, "type", "no");
        // User 1 has two addresses, and 珞喻路100号 is the default at the start.
        RecyclerView addresses = list(screen, R.id.suggestion, 2);
        assertEquals("    默认地址", text(row(addresses, "湖北省武汉市洪山区珞喻路100号"), R.id.shop_address_item_check));
        row(addresses, "湖北省武汉市江汉区解放大道200号").findViewById(R.id.shop_address_item_check_click).performClick();
        // The default changes only after the server answers, which this toast marks.
        waitUntil(() -> "已设为默认地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("    默认地址", text(row(shown(addresses), "湖北省武汉市江汉区解放大道200号"), R.id.shop_address_item_check));
        // Making address 2 the default clears isdefault on address 1 in the Store.
        assertEquals("0", Store.find("shop_addresses", "address_id", "1").optString("isdefault"));

        row(shown(addresses), "湖北省武汉市洪山区珞喻路100号").findViewById(R.id.shop_address_item_delede).performClick();
        // Deleting asks first; the row leaves only after 确定 and the server's removal of address 1.
        answer("确定");
        waitUntil(() -> rows(addresses) == 1);
        assertNull(find(shown(addresses), "湖北省武汉市洪山区珞喻路100号"));
        assertNull(Store.find("shop_addresses", "address_id", "1"));

        screen.findViewById(R.id.shop_address_list_add).performClick();
        // The add button opens the form with type add, the mode the next test starts it in.
        assertEquals("add", next(screen, ShopAddAddressActivity.class).getStringExtra("type"));
    }

    @Test
    public void anAddressIsAddedInWuhanOnly() {
        signIn("1");
        ShopAddAddressActivity screen = start(ShopAddAddressActivity.class, "type", "add");
        ((EditText) screen.findViewById(R.id.shop_add_address_name)).setText("王五");
        ((EditText) screen.findViewById(R.id.shop_add_address_phone)).setText("13900000003");
        screen.findViewById(R.id.shop_add_address_choose_aere).performClick();
        // The three lists are chosen in order: province, then city, then district.
        choose(R.id.address_dialog_province, "湖南省");
        choose(R.id.address_dialog_city, "长沙市");
        choose(R.id.address_dialog_district, "岳麓区");
        // An area outside 武汉市 is refused with this toast, and the choosing goes on.
        assertEquals("仅限武汉市内配送", ShadowToast.getTextOfLatestToast());
        choose(R.id.address_dialog_province, "湖北省");
        choose(R.id.address_dialog_city, "武汉市");
        choose(R.id.address_dialog_district, "武昌区");
        // A district in 武汉市 closes the dialog and writes the three names, joined, into the area
        // field.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("湖北省武汉市武昌区", text(screen, R.id.shop_add_address_address));
        ((EditText) screen.findViewById(R.id.shop_add_address_addressdetail)).setText("中北路1号");
        screen.findViewById(R.id.shop_add_address_keep).performClick();
        // Saving is answered asynchronously; the form then finishes with RESULT_OK for the screen
        // that opened it.
        waitUntil(screen::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("湖北省武汉市武昌区", Store.find("shop_addresses", "receiver", "王五").optString("area"));
    }

    @Test
    public void leavingAnEditWithUnsavedChangesAsksFirst() {
        signIn("1");
        // Edit mode fills the form from these extras, and leaving is checked against them.
        ShopAddAddressActivity screen = start(ShopAddAddressActivity.class, "type", "edit", "address_id", "2", "name", "张三",
                "phone", "13800000001", "aere", "湖北省武汉市江汉区", "address", "解放大道200号");
        ((EditText) screen.findViewById(R.id.shop_add_address_phone)).setText("13800000009");
        screen.findViewById(R.id.button_backward).performClick();
        assertEquals("修改了信息未保存，确认返回吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sure_dialog_content)).getText().toString());
        // 取消 keeps the form open with the change still in place.
        answer("取消");
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.shop_add_address_phone)).setText("13800000001");
        // With the phone back at its starting value nothing differs, so back finishes at once with
        // no dialog.
        screen.findViewById(R.id.button_backward).performClick();
        assertTrue(screen.isFinishing());

        // A fresh form is built from the same intent, since the first one has finished.
        ShopAddAddressActivity again = start(ShopAddAddressActivity.class, screen.getIntent());
        ((EditText) again.findViewById(R.id.shop_add_address_addressdetail)).setText("解放大道300号");
        again.findViewById(R.id.shop_add_address_keep).performClick();
        waitUntil(again::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only the detail changed, and the Store row for address 2 now holds it.
        assertEquals("解放大道300号", Store.find("shop_addresses", "address_id", "2").optString("address"));
    }
}
