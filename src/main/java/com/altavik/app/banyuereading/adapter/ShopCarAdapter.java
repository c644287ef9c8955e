/*
 * Draws one cart row per map: check state from "check", name, price, the count shown twice, and a
 * Glide-loaded cover. The check area, shop_car_item_jian and shop_car_item_jia views are
 * registered as child clicks for the adapter's listener.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCarAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();

    Context context;


    public ShopCarAdapter(Context context, List data) {
        super(R.layout.child_shop_car_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {

        // The value must be a Boolean; a missing "check" unboxes null and throws
        // NullPointerException when the row is bound.
        helper.setChecked(R.id.shop_car_item_check,(Boolean) item.get("check"));
        helper.setText(R.id.shop_car_item_name,String.valueOf(item.get("book_name")));
        helper.setText(R.id.shop_car_item_price,"¥ "+item.get("sell_price"));
        // For count 3 this shows "x3", while shop_car_item_num2 below shows "3".
        helper.setText(R.id.shop_car_item_num,"x"+item.get("count"));
        helper.setText(R.id.shop_car_item_num2,String.valueOf(item.get("count")));

        helper.addOnClickListener(R.id.shop_car_item_check_click);
        helper.addOnClickListener(R.id.shop_car_item_jian);
        helper.addOnClickListener(R.id.shop_car_item_jia);

        Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.shop_car_item_img));
    }
}
