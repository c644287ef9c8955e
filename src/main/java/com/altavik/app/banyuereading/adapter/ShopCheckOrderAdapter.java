/*
 * Lists the books of an order being checked out, each with name, price, an "x"-prefixed count and
 * a cover, and registers locationArea as a child click. Binding also keeps the count TextView and
 * the price of the row bound last, which the two getters return.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCheckOrderAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();

    Context context;

    /**
     * Reassigned on every convert call, so it refers to whichever row was bound most recently; it
     * stays null until a row is bound.
     */
    TextView num;

    String price;

    public ShopCheckOrderAdapter(Context context, List data) {
        super(R.layout.child_shop_check_order_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.shop_check_order_bookName,String.valueOf(item.get("book_name")));
        helper.setText(R.id.shop_check_order_bookPrice,"¥ "+item.get("sell_price"));
        helper.setText(R.id.shop_check_order_bookNum,"x"+item.get("count"));

        helper.addOnClickListener(R.id.locationArea);


        Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.shop_check_order_bookImg));

        num = helper.getView(R.id.shop_check_order_bookNum);

        // Overwritten per row like num; with a one-item list it is that item's sell_price as text.
        price = String.valueOf(item.get("sell_price"));

    }

    public TextView getnumTextview(){
        return num;
    }

    public String getnumPrice(){
        return price;
    }
}
