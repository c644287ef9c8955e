/*
 * Shows one book per child_shop_classify_item row: title, "zzxx", a price suffixed with 元, a
 * comment count suffixed with 条评价, and the cover loaded by Glide, with moren2 as the fallback.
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

public class ShopClassifyAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    public ShopClassifyAdapter(Context context, List data) {
        super(R.layout.child_shop_classify_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {

        // String.valueOf shows a missing value as the text "null".
        helper.setText(R.id.title,String.valueOf(item.get("book_name")));
        helper.setText(R.id.writer,String.valueOf(item.get("zzxx")));
        // Plain concatenation: a sell_price of 12.5 shows as "12.5元", and a missing one as
        // "null元".
        helper.setText(R.id.price,item.get("sell_price")+"元");
        helper.setText(R.id.comment,item.get("commentnum")+"条评价");


        Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.image));
    }
}
