/*
 * Binds each map of the list to one my_page_item row: the "ti" entry becomes the name text and the
 * "img" entry, an int drawable resource id, becomes the image.
 */
package com.altavik.app.banyuereading.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPageFuncAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();

    public MyPageFuncAdapter(List data) {
        super(R.layout.my_page_item, data);
        this.list=data;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.name,(CharSequence) item.get("ti"));
        // The cast unboxes an Integer, so a map without "img" gives null and throws
        // NullPointerException while the row is bound.
        helper.setImageResource(R.id.image,(int)item.get("img"));
    }

}
