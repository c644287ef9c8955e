/*
 * Binds comment maps to rows showing the commenter's name, the text and the praise count, with the
 * head image loaded by Glide and touxiang shown when the load fails. The shop_comment_zanAere view
 * is registered as a child click for the adapter's listener.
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

public class ShopCommentAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    public ShopCommentAdapter(Context context, List data) {
        super(R.layout.child_shop_comment_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.shop_comment_name,String.valueOf(item.get("user_name")));
        helper.setText(R.id.shop_comment_content,String.valueOf(item.get("content")));
        // String.valueOf makes a missing praisenum display as "null" rather than 0.
        helper.setText(R.id.shop_comment_zanNum,String.valueOf(item.get("praisenum")));
        helper.addOnClickListener(R.id.shop_comment_zanAere);


        Glide.with(context).load("http://203.0.113.1/"+item.get("head_img")).error(R.drawable.touxiang).into((ImageView) helper.getView(R.id.shop_comment_head));
    }
}
