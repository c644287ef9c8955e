/*
 * Lists sites with their name and address in child_history_and_nearby_content_item rows and gives
 * each row an appointment button.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HistoryAndNearbyAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public HistoryAndNearbyAdapter(Context context, List data) {
        super(R.layout.child_history_and_nearby_content_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // The direct CharSequence casts require the map values to be text; a value of any other
        // type throws ClassCastException.
        helper.setText(R.id.siteName, (CharSequence) item.get("site_name"));
        helper.setText(R.id.siteAddress, (CharSequence) item.get("site_address"));
        // appointmentNow taps reach the adapter's child-click listener, which identifies the row
        // by its position.
        helper.addOnClickListener(R.id.appointmentNow);
    }
}
