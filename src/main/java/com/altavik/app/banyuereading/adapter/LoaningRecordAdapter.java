/*
 * Shows loan records in loaning_record_item rows with the book name, creation time and a status of
 * on loan or returned.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoaningRecordAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();

    public LoaningRecordAdapter(Context context, List data) {
        super(R.layout.loaning_record_item, data);
        this.list = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.name, (CharSequence) item.get("book_name"));
        helper.setText(R.id.time, (CharSequence) item.get("create_time"));
        // Only a rent_state equal to the string "0" means on loan; any other value shows as
        // returned, including the number 0.
        helper.setText(R.id.state, item.get("rent_state").equals("0") ? "借阅中" : "已归还");
    }
}
