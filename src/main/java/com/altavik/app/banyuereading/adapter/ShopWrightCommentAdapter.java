package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Comment form rows, one per book. Each row has a text field and a rating bar.
 */
public class ShopWrightCommentAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    List<EditText> eds = new ArrayList<>();

    List<RatingBar> ras = new ArrayList<>();
    Context context;

    public ShopWrightCommentAdapter(Context context, List data) {
        super(R.layout.child_shop_wright_comment_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.shop_wright_comment_name,String.valueOf(item.get("book_name")));


        EditText ed = helper.getView(R.id.shop_comment_edit);
        // Views are appended on every bind, so rebinding or recycling adds repeat entries. List
        // order follows bind order, not data order.
        eds.add(ed);

        RatingBar ra = helper.getView(R.id.bookRating);
        ras.add(ra);


        Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.shop_wright_comment_img));
    }

    /**
     * Returns the live list, which further binds keep growing.
     */
    public List<EditText> getEDS(){
        return eds;
    }

    public List<RatingBar> getRA(){
        return ras;
    }
}
