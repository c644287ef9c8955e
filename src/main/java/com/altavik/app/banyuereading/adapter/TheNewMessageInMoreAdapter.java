/*
 * Binds latest-news maps to rows of the expanded list, showing each item's title and creation
 * time.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TheNewMessageInMoreAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {
    public TheNewMessageInMoreAdapter(Context context, List data) {
        super(R.layout.child_the_new_message_in_more_item,data);
        this.list = data;
        this.context = context;
    }

    Context context;

    List<HashMap<String, Object>> list = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // String.valueOf turns any value into text, so a non-string value still shows, and a
        // missing key shows as "null" instead of throwing.
        helper.setText(R.id.title,String.valueOf(item.get("title")));
        helper.setText(R.id.time,String.valueOf(item.get("create_time")));
    }
}
