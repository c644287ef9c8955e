/*
 * Fills one row per comment: author, time, text, the reviewed book's name, price and cover, a
 * praise count prefixed with 点赞, and a star rating. Only the delete view is registered as a child
 * click.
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

public class ShopCommentListAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();

    Context context;

    public ShopCommentListAdapter(Context context, List data) {
        super(R.layout.child_shop_comment_list_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {

        helper.setText(R.id.shop_comment_list_name,String.valueOf(item.get("user_name")));
        helper.setText(R.id.shop_comment_time,String.valueOf(item.get("create_time")));
        helper.setText(R.id.shop_comment_content,String.valueOf(item.get("content")));
        helper.setText(R.id.shop_comment_bookname,String.valueOf(item.get("book_name")));
        helper.setText(R.id.shop_comment_bookPrice,"¥ "+item.get("price"));
        helper.setText(R.id.shop_comment_priseNum,"点赞"+item.get("praisenum"));
        // stars passes through text into a float, so "4" and 4 both give 4.0; a missing or
        // non-numeric value throws NumberFormatException and the row cannot be bound.
        helper.setRating(R.id.shop_comment_bookRating,Float.parseFloat(String.valueOf(item.get("stars"))));

        helper.addOnClickListener(R.id.shop_comment_delete);

        Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.shop_comment_img));
    }
}
