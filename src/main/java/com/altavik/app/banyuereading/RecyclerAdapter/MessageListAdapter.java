/*
 * Shows in-site messages as RecyclerView rows with a title and a creation time, read from the map
 * at each position. onCreateViewHolder inflates the row layout, MessageListViewHolder finds the
 * two text views, and onBindViewHolder copies the values into them. Rows have no click handling
 * here.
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

/**
 * 站内信消息列表适配器
 */

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageListViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    //构造函数
    public MessageListAdapter(Context context, List<HashMap<String,Object>> list){
        // Stores the caller's list reference as given, so getItemCount follows that list's size
        // directly.
        this.context = context;
        this.list = list;
    }

    @Override
    public MessageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //解析布局文件
        return new MessageListViewHolder(LayoutInflater.from(context).inflate(R.layout.child_the_messagelist_item,null));
    }

    @Override
    public void onBindViewHolder(MessageListViewHolder holder, int position) {
        HashMap<String,Object> messageItem = list.get(position);

        //给各子项布局中的控件赋值
        holder.title.setText(String.valueOf(messageItem.get("title")));
        // Both values are shown as stored. String.valueOf turns a missing title or create_time
        // into the text "null".
        holder.time.setText(String.valueOf(messageItem.get("create_time")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MessageListViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView time;

        public MessageListViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
        }
    }
}
