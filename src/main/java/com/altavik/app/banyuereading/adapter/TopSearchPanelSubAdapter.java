/*
 * Shows one icon per cell of the top search panel; each map's "image" entry holds a drawable
 * resource id.
 */
package com.altavik.app.banyuereading.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopSearchPanelSubAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {
    public TopSearchPanelSubAdapter(List data) {
        super(R.layout.child_search_panel_sub_item,data);
        this.list = data;
    }
    List<HashMap<String, Object>> list = new ArrayList<>();
    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // Unboxing the Integer throws NullPointerException if the map has no "image" entry.
        helper.setImageResource(R.id.image,(Integer)item.get("image"));
    }
}
