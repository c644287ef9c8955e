/*
 * Fills billing_detail_item views from a list of string-keyed maps, one map per row, copying the
 * name, time and money values as text into the separate BillingDetailViewHolder. Rows have no
 * click handling, and the row count is the live size of the list passed in.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingDetailAdapter extends RecyclerView.Adapter<BillingDetailViewHolder> {

    Context context;
    List<HashMap<String, Object>> list = new ArrayList<>();

    public BillingDetailAdapter(Context context, List<HashMap<String, Object>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public BillingDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BillingDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.billing_detail_item, null));
    }

    @Override
    public void onBindViewHolder(BillingDetailViewHolder holder, int position) {

        // Every value goes through String.valueOf, so a missing key shows "null" and a number
        // shows its decimal text, e.g. 12.5 becomes "12.5".
        HashMap<String, Object> data = list.get(position);

        holder.name.setText(String.valueOf(data.get("name"))); // 消费项目名称
        holder.time.setText(String.valueOf(data.get("time"))); // 消费时间
        holder.money.setText(String.valueOf(data.get("money"))); // 消费金额
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
