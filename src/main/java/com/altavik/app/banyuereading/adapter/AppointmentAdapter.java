/*
 * Binds appointment records to appointment_item rows, showing the book name, the site name in the
 * time field and a status label. The state value is compared as text, so a number and a string
 * with the same digits map to the same label.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointmentAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    public AppointmentAdapter(Context context, List data) {
        super(R.layout.appointment_item, data);
        this.list = data;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        helper.setText(R.id.name, String.valueOf(item.get("book_name")));
        helper.setText(R.id.time, String.valueOf(item.get("site_name")));
        // States "0" to "3" each get their own label. Any other value falls back to the same label
        // as "1", including a missing state, which String.valueOf turns into "null".
        switch (String.valueOf(item.get("state"))) {
            case "0":
                helper.setText(R.id.state, "待处理");
                break;
            case "1":
                helper.setText(R.id.state, "处理中");
                break;
            case "2":
                helper.setText(R.id.state, "运输中");
                break;
            case "3":
                helper.setText(R.id.state, "已到柜");
                break;
            default:
                helper.setText(R.id.state, "处理中");
                break;
        }
    }
}
