/*
 * Binds bill entries, each one a map from the server, into child_bill_item rows showing title,
 * creation time and amount. Values pass through String.valueOf, so a missing key shows as the text
 * "null" rather than failing.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public BillAdapter(Context context, List data) {
        super(R.layout.child_bill_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.name, String.valueOf(item.get("title")));
        helper.setText(R.id.time, String.valueOf(item.get("create_time")));
        helper.setText(R.id.money, String.valueOf(item.get("money")));
    }
}
