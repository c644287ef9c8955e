/*
 * Lists message titles with their creation times, by default capped at the first four entries. The
 * two-argument constructor always caps the list, while the three-argument one can lift the cap
 * with showAll. getItemCount sets the cap, so onBindViewHolder is only asked for positions below
 * it.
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

public class TheNewMessageAdapter extends RecyclerView.Adapter<TheNewMessageAdapter.TheNewMessageViewHolder> {
    Context context;
    List<HashMap<String,Object>> list=new ArrayList<>();
    /**
     * When false, at most four rows appear no matter how long the list is.
     */
    boolean showAll=false;

    public TheNewMessageAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }
    public TheNewMessageAdapter(Context context,List<HashMap<String, Object>> list,boolean showAll){
        this.context=context;
        this.list=list;
        this.showAll=showAll;
    }

    @Override
    public TheNewMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TheNewMessageViewHolder(LayoutInflater.from(context).inflate(R.layout.child_the_new_message_item,null));
    }

    @Override
    public void onBindViewHolder(TheNewMessageViewHolder holder, int position) {
        HashMap<String,Object> data=list.get(position);
        holder.title.setText(String.valueOf(data.get("title")));
        holder.time.setText(String.valueOf(data.get("create_time")));

    }

    @Override
    public int getItemCount() {
        // With showAll false, a seven-item list gives 4 and a three-item list gives 3; with
        // showAll true, a seven-item list gives 7.
        int lastCount=4;
        if (showAll) {
            lastCount = list.size();
        }else if (list.size() <= 4) {
            lastCount = list.size();
        }
        return  lastCount;
    }
    class TheNewMessageViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView time;
        public TheNewMessageViewHolder(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            time=itemView.findViewById(R.id.time);
        }
    }
}
