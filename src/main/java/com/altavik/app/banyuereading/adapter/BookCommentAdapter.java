/*
 * Renders book reviews into book_comment_item rows: author name, text, time, counters and an
 * avatar that Glide loads from the server base plus head_img.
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

public class BookCommentAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public BookCommentAdapter(Context context, List data) {
        super(R.layout.book_comment_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // An empty user_name shows a placeholder label. A missing one is rendered as "null",
        // because String.valueOf runs before the comparison.
        helper.setText(R.id.name, String.valueOf(item.get("user_name")).equals("") ? "未设置用户名" : String.valueOf(item.get("user_name")));
        helper.setText(R.id.content, String.valueOf(item.get("content")));
        helper.setText(R.id.time, String.valueOf(item.get("create_time")));
        helper.setText(R.id.zanNumber, String.valueOf(item.get("praisenum")));
        helper.setText(R.id.replyNumber, String.valueOf(item.get("praisenum")));
        // The touxiang drawable serves both while loading and on failure, so a row shows the
        // default avatar until its own image arrives.
        Glide.with(context)
                .load("http://203.0.113.1/" + item.get("head_img"))
                .placeholder(R.drawable.touxiang)
                .error(R.drawable.touxiang)
                .into(((ImageView) helper.getView(R.id.head)));
    }
}
