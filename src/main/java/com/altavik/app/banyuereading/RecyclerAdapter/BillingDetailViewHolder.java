/*
 * Holds the three TextViews of a billing row, looked up once by id when the holder is created, so
 * BillingDetailAdapter can fill them on each bind without searching the view tree again.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

class BillingDetailViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView time;
    TextView money;

    public BillingDetailViewHolder(View itemView) {

        super(itemView);

        name = itemView.findViewById(R.id.name);
        time = itemView.findViewById(R.id.time);
        money = itemView.findViewById(R.id.money);
    }
}
