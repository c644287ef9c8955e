/*
 * Shows hot search terms, one plain string per hot_search_item row.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotSearchAdapter extends BaseQuickAdapter<String, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public HotSearchAdapter(Context context, List data) {
        super(R.layout.hot_search_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Each item is the term itself, so no map lookup is needed.
        helper.setText(R.id.content, item);
    }
}
