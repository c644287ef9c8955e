/*
 * Lists pickup sites in location_details_item rows with a name line, an address and a map button.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationDetailAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public LocationDetailAdapter(Context context, List data) {
        super(R.layout.location_details_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // The name and type are joined into one line; for example, site A of type 2 gives "A( 2 柜
        // )".
        helper.setText(R.id.name, item.get("site_name") + "( " + item.get("site_type") + " 柜 )");
        helper.setText(R.id.address, String.valueOf(item.get("site_address")));
        // location_map taps go to the child-click listener.
        helper.addOnClickListener(R.id.location_map);
        // Passing false hides toHear in every row and frees its space.
        helper.setGone(R.id.toHear, false);
    }
}
