/*
 * Binds each address map to a child_shop_address_list_item row: receiver, phone, and area joined
 * to address, plus a check box showing whether the address is the default. Taps on the check area,
 * edit and delete views are registered as child clicks for the adapter's listener.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopAddressListAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    public ShopAddressListAdapter(Context context, List data) {
        super(R.layout.child_shop_address_list_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {

        helper.setText(R.id.shop_address_item_name,String.valueOf(item.get("receiver")));
        helper.setText(R.id.shop_address_item_phone,String.valueOf(item.get("phone")));
        // The leading "" makes this string concatenation; a missing part prints as "null".
        helper.setText(R.id.shop_address_item_address,""+item.get("area")+item.get("address"));
        // isdefault is compared as text, so both the number 1 and the string "1" count as default;
        // any other value, a missing key included, unchecks the box and the next line labels it
        // 设为默认.
        helper.setChecked(R.id.shop_address_item_check,"1".equals(String.valueOf(item.get("isdefault"))));
        helper.setText(R.id.shop_address_item_check,"1".equals(String.valueOf(item.get("isdefault")))?"    默认地址":"    设为默认");

        helper.addOnClickListener(R.id.shop_address_item_check_click);
        helper.addOnClickListener(R.id.shop_address_item_edit);
        helper.addOnClickListener(R.id.shop_address_item_delede);

    }
}
