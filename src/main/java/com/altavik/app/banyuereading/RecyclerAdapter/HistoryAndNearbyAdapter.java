/*
 * Shows one list that mixes section title rows with site rows, each row a map whose "ThisType"
 * value picks its layout. getItemViewType reads that value, and onCreateViewHolder inflates the
 * title or the content layout for the returned type. onBindViewHolder then fills only the fields
 * that belong to that type: the title text, or the site name and address. On site rows, a tap on
 * appointmentNow hands the position and the whole row map to the OnSiteLocationClickListener set
 * through setOnSiteLocationClickListener.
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
 * 历史记录与附近站点列表适配器
 */

public class HistoryAndNearbyAdapter extends RecyclerView.Adapter<HistoryAndNearbyAdapter.HistoryAndNearbyViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    /**
     * Each row's "ThisType" value is compared against these two constants. Any number other than 0
     * is treated as content, so 1 and 2 both give the content layout.
     */
    public static final int VIEW_TYPE_TITLE = 0;//布局标题
    public static final int VIEW_TYPE_CONTENT = 1; //布局主体

    //定义子项点击事件接口
    public interface OnSiteLocationClickListener{
        /**
         * item is the same map object held in the list, so the listener can read any of its keys,
         * not only the ones displayed.
         */
        void onAppointmentClick(int position,final HashMap<String,Object> item);
    }
    //接口对象
    OnSiteLocationClickListener onSiteLocationClickListener;

    //构造函数
    public HistoryAndNearbyAdapter(Context context,List<HashMap<String,Object>> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        final HashMap item = list.get(position);
        // The value is converted through its string form, so an Integer 0 and the string "0" both
        // select the title layout. A non-integer value, or a missing key read as "null", makes
        // parseInt throw NumberFormatException.
        int item_type = Integer.parseInt(String.valueOf(item.get("ThisType")));
        if(item_type == VIEW_TYPE_TITLE){
            return VIEW_TYPE_TITLE;
        }else{
            return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public HistoryAndNearbyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        HistoryAndNearbyViewHolder holder;
        // viewType is the value getItemViewType returned for this row, so the inflated layout
        // matches the type check made again during binding.
        if(viewType == VIEW_TYPE_TITLE){
            //解析标题部分的布局
            holder = new HistoryAndNearbyViewHolder(LayoutInflater.from(context).inflate(R.layout.child_history_and_nearby_title_item,null));
        }else{
            //解析布局文件
            holder = new HistoryAndNearbyViewHolder(LayoutInflater.from(context).inflate(R.layout.child_history_and_nearby_content_item,null));
        }
        return  holder;
    }

    @Override
    public void onBindViewHolder(HistoryAndNearbyViewHolder holder, final int position) {
        // The type is read again from the row map to choose which fields to fill, which matches
        // the layout chosen in onCreateViewHolder.
        final HashMap<String,Object> item = list.get(position);
        //给各布局中的控件赋值
        if(getItemViewType(position) == VIEW_TYPE_TITLE){
            holder.title.setText(String.valueOf(item.get("title")));
        }else{
            holder.siteName.setText(String.valueOf(item.get("site_name")));
            holder.siteAddress.setText(String.valueOf(item.get("site_address")));
            /**
             * 绑定适配器中的文字点击事件，传递位置索引和整条数据item
             * 这里用到了lambda表达式
             */
            holder.appointmentNow.setOnClickListener((View view) ->{
                //保证接口对象不为空
                if(onSiteLocationClickListener != null){
                    // Passes both the captured position and the row map, so the receiver does not
                    // need to look the row up again.
                    onSiteLocationClickListener.onAppointmentClick(position, item);
                }
            });
        }
    }

    //设置点击事件
    public void setOnSiteLocationClickListener(OnSiteLocationClickListener onSiteLocationClickListener){
        this.onSiteLocationClickListener = onSiteLocationClickListener;
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    /**
     * Declared static, so it holds no reference to the adapter. Its fields cover both the title
     * and the content layouts.
     */
    static class HistoryAndNearbyViewHolder extends RecyclerView.ViewHolder{

        //分标题布局
        TextView title;
        //分内容布局
        TextView siteName;
        TextView siteAddress;
        TextView appointmentNow;

        public HistoryAndNearbyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            siteName = itemView.findViewById(R.id.siteName);
            siteAddress = itemView.findViewById(R.id.siteAddress);
            appointmentNow = itemView.findViewById(R.id.appointmentNow);
        }
    }
}
