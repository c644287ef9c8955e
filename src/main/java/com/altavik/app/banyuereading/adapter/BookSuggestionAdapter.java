/*
 * Binds recommended books into child_book_suggestion_item rows with the title, the zzxx and nrjj
 * texts, and a cover loaded from imgpath.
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

public class BookSuggestionAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public BookSuggestionAdapter(Context context, List data) {
        super(R.layout.child_book_suggestion_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.title, String.valueOf(item.get("book_name")));
        helper.setText(R.id.writer, String.valueOf(item.get("zzxx")));
        helper.setText(R.id.contentLess, String.valueOf(item.get("nrjj")));
        // Registers locationArea with the adapter's child-click listener, so a tap there is
        // reported apart from a tap on the whole row.
        helper.addOnClickListener(R.id.locationArea);
        // The cover URL is the server base plus imgpath. moren2 appears if loading fails, and no
        // placeholder is set for the time while it loads.
        Glide.with(context)
                .load("http://203.0.113.1/" + item.get("imgpath"))
                .error(R.drawable.moren2)
                .into(((ImageView) helper.getView(R.id.image)));
    }
}
