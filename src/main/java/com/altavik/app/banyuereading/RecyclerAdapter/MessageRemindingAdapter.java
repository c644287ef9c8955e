/*
 * Shows reminder messages as rows with content and time, taken from the "con" and "time" keys of
 * each map. Each MessageRemindingViewHolder attaches one click listener to its row view when it is
 * created. onBindViewHolder writes the current position into the row's tag before filling the
 * texts. A click reads that tag and hands the row view and position to the OnItemClickListener set
 * through setOnItemClickListener.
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

public class MessageRemindingAdapter extends RecyclerView.Adapter<MessageRemindingAdapter.MessageRemindingViewHolder> {

    Context context;
    List<HashMap<String,Object>> list = new ArrayList<>();

    //构造函数
    public MessageRemindingAdapter(Context context, List<HashMap<String,Object>> list){
        this.context = context;
        this.list = list;
    }

    //子项点击事件接口及实例
    public interface OnItemClickListener{
        void onItemClick(View view,int position);
    }
    /**
     * Null until setOnItemClickListener is called. The holder checks it on every click, so a
     * listener set after rows were created still receives clicks.
     */
    OnItemClickListener mOnItemClickListener;

    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }


    @Override
    public MessageRemindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //解析布局文件
        return new MessageRemindingViewHolder(LayoutInflater.from(context).inflate(R.layout.message_reminding_item,null));
    }

    @Override
    public void onBindViewHolder(MessageRemindingViewHolder holder, int position) {

        HashMap<String,Object> remind_message = list.get(position);
        //在item视图上保存位置
        holder.view.setTag(position);
        // The tag was rewritten just above, so a recycled holder reports the position it currently
        // shows rather than the one it first held. Missing "con" or "time" values display as
        // "null".
        holder.con.setText(String.valueOf(remind_message.get("con")));
        holder.time.setText(String.valueOf(remind_message.get("time")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MessageRemindingViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView con;
        TextView time;

        public MessageRemindingViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            con = itemView.findViewById(R.id.con);
            time = itemView.findViewById(R.id.time);

            //设置点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null){
                        // The cast unboxes the Integer tag stored during binding.
                        mOnItemClickListener.onItemClick(view,(int)view.getTag());
                    }
                }
            });
        }
    }
}
