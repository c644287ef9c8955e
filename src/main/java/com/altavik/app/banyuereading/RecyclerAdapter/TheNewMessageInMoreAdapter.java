/*
 * Lists message titles and creation times from the in-more item layout, showing at most four rows
 * unless the three-argument constructor passed showAll as true. The count from getItemCount bounds
 * the positions bound, so capped-away entries are never read.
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

public class TheNewMessageInMoreAdapter extends RecyclerView.Adapter<TheNewMessageInMoreAdapter.TheNewMessageInMoreViewHolder> {
    Context context;
    List<HashMap<String,Object>> list=new ArrayList<>();
    /**
     * Defaults to false, which keeps the four-row cap for the two-argument constructor.
     */
    boolean showAll=false;

    public TheNewMessageInMoreAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }
    public TheNewMessageInMoreAdapter(Context context, List<HashMap<String, Object>> list, boolean showAll){
        this.context=context;
        this.list=list;
        this.showAll=showAll;
    }

    @Override
    public TheNewMessageInMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TheNewMessageInMoreViewHolder(LayoutInflater.from(context).inflate(R.layout.child_the_new_message_in_more_item,null));
    }

    @Override
    public void onBindViewHolder(TheNewMessageInMoreViewHolder holder, int position) {
        HashMap<String,Object> data=list.get(position);
        holder.title.setText(String.valueOf(data.get("title")));
        // A map without create_time shows the literal text "null".
        holder.time.setText(String.valueOf(data.get("create_time")));
    }

    @Override
    public int getItemCount() {
        // Starts at the cap of 4 and is lowered to the list size only when the list is shorter, so
        // an empty list gives 0 and a ten-item list gives 4.
        int lastCount=4;
        if (showAll) {
            lastCount = list.size();
        }else if (list.size() <= 4) {
            lastCount = list.size();
        }
        return  lastCount;
    }
    class TheNewMessageInMoreViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView time;
        public TheNewMessageInMoreViewHolder(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            time=itemView.findViewById(R.id.time);
        }
    }
}
