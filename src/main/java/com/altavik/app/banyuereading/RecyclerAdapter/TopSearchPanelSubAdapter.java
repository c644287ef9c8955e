/*
 * Builds a row of operation entries, each an icon from a drawable resource id and a caption, for a
 * search panel. Only a tap on the icon calls the optional operation callback, with the position
 * the row had when bound. The callback field is read when the click happens, so it can be set
 * after the adapter is attached.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopSearchPanelSubAdapter extends RecyclerView.Adapter<TopSearchPanelSubAdapter.TopSearchPanelSubViewHolder> {
    Context context;
    List<HashMap<String,Object>> list=new ArrayList<>();
    OnOperationClickListener onOperationClickListener;

    public TopSearchPanelSubAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TopSearchPanelSubViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopSearchPanelSubViewHolder(LayoutInflater.from(context).inflate(R.layout.child_search_panel_sub_item,null));
    }

    @Override
    public void onBindViewHolder(TopSearchPanelSubViewHolder holder, final int position) {
        final HashMap<String,Object> data=list.get(position);
        // The image value must be an Integer resource id; the cast and unboxing throw for any
        // other type or a missing key.
        holder.imageView.setImageResource((Integer) data.get("image"));
        holder.textView.setText(String.valueOf(data.get("text")));
        // Only the icon is clickable here; the caption has no listener.
        holder.imageView.setOnClickListener(v -> {
            if(onOperationClickListener != null){
                onOperationClickListener.onClick(position);
            }
        });
    }

    public void setOnOperationClickListener(OnOperationClickListener onOperationClickListener) {
        this.onOperationClickListener = onOperationClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class TopSearchPanelSubViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView textView;
        public TopSearchPanelSubViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.image);
            // The caption comes from the view with id title, not one named text.
            textView=itemView.findViewById(R.id.title);
        }
    }
    public interface OnOperationClickListener{
        void onClick(int position);
    }
}
