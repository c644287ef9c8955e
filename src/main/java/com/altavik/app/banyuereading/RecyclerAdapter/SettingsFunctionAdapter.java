/*
 * Renders settings rows with a title and subtitle from each map, and draws a divider under every
 * row except the last. Row taps are reported with the row's position. Binding stores the position
 * as the row view's tag, and the click listener, installed once per view holder, reads that tag so
 * it stays correct when rows are recycled. The callback is optional and is looked up at click
 * time.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsFunctionAdapter extends RecyclerView.Adapter<SettingsFunctionAdapter.SettingsFunctionViewHolder> {
    Context context;
    List<HashMap<String,Object>> list=new ArrayList<>();
    OnItemClickListener mOnItemClickListener;

    public SettingsFunctionAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SettingsFunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingsFunctionViewHolder(LayoutInflater.from(context).inflate(R.layout.child_settings_items,null));
    }

    @Override
    public void onBindViewHolder(SettingsFunctionViewHolder holder, int position) {
        HashMap<String ,Object> data=list.get(position);
        holder.title.setText(String.valueOf(data.get("title")));
        // A map without a subTitle key shows the literal text "null".
        holder.subTitle.setText(String.valueOf(data.get("subTitle")));
        holder.view.setTag(position);
        // The divider shows only above a following row; with three items, positions 0 and 1 show
        // it and position 2 hides it. INVISIBLE keeps the row height unchanged.
        if (position < list.size()-1){
            holder.baseLine.setVisibility(View.VISIBLE);
        }else{
            holder.baseLine.setVisibility(View.INVISIBLE);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener=listener;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    class SettingsFunctionViewHolder extends RecyclerView.ViewHolder{
        View view;
        View baseLine;
        TextView title;
        TextView subTitle;

        public SettingsFunctionViewHolder(View itemView) {
            super(itemView);
            view=itemView;
            this.title=itemView.findViewById(R.id.title);
            this.subTitle=itemView.findViewById(R.id.subTitle);
            this.baseLine=itemView.findViewById(R.id.baseLine);
            // Set once when the holder is built; the tag read on click holds the position from the
            // most recent bind.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null){
                        mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                    }
                }
            });
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
}
