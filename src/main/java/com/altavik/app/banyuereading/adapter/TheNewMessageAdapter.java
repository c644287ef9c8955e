/*
 * Binds each latest-news map to a row by showing its title and creation time; both values are cast
 * to CharSequence, so they must be strings or the bind throws ClassCastException.
 */
package com.altavik.app.banyuereading.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TheNewMessageAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {
    public TheNewMessageAdapter(List data) {
        super(R.layout.child_the_new_message_item,data);
        this.list = data;
    }

    List<HashMap<String, Object>> list = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.title,(CharSequence)item.get("title"));
        helper.setText(R.id.time,(CharSequence)item.get("create_time"));
    }
}
