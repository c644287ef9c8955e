/*
 * Shows hot search strings in RecyclerView rows, with one text view per row. Each
 * HotSearchViewHolder attaches a single click listener to its row view when it is created.
 * onBindViewHolder stores the current position as the row's tag. A click reads that tag back and
 * passes the view and position to the OnItemClickListener set through setOnItemClickListener, so
 * the reported position follows the holder as it is rebound.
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
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.HotSearchViewHolder> {

    Context context;
    LayoutInflater inflater;
    List<String> list = new ArrayList<>();

    //构造函数
    public HotSearchAdapter(Context context,List<String> list){
        this.context  = context;
        this.list = list;
        // Kept so the adapter has an inflater tied to the given context.
        inflater = LayoutInflater.from(context);
    }

    //子项点击事件接口
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    //设置接口对象
    OnItemClickListener mOnItemClickListener;
    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @Override
    public HotSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HotSearchViewHolder(inflater.from(context).inflate(R.layout.hot_search_item,null));

    }

    @Override
    public void onBindViewHolder(HotSearchViewHolder holder, int position) {
        //在item视图上保存位置
        holder.view.setTag(position);
        // The tag set just above is what the click listener casts to int. Each rebind overwrites
        // it, so a recycled row reports its new position.
        holder.name.setText(String.valueOf(list.get(position)));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class HotSearchViewHolder extends RecyclerView.ViewHolder{

        View view;
        TextView name;

        public HotSearchViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            name = itemView.findViewById(R.id.content);

            //设置点击事件,用接口实现匿名内部类
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mOnItemClickListener != null){
                        // view is the clicked row view, the same object whose tag was set during
                        // binding. The listener field is read at click time, so a listener set
                        // after the rows exist still receives clicks.
                        mOnItemClickListener.onItemClick(view, (int) view.getTag());
                    }
                }
            });

        }
    }
}
