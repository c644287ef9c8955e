/*
 * Binds function-panel entries into child_function_panel_sub_item cells. Each entry is a map
 * holding a text label and a drawable resource ID.
 */
package com.altavik.app.banyuereading.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FunctionPanelAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();

    public FunctionPanelAdapter(List data) {
        super(R.layout.child_function_panel_sub_item, data);
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.title, (CharSequence) item.get("text"));
        // The image value must be a boxed Integer resource ID. The cast unboxes it, so a missing
        // or differently typed value throws when the cell is bound.
        helper.setImageResource(R.id.image, (int) item.get("image"));
    }
}
