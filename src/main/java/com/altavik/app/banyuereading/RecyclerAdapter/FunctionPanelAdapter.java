/*
 * Shows a panel of function entries in RecyclerView rows, each an icon and a label taken from one
 * map in the list. onCreateViewHolder inflates the row layout, and FunctionPanelViewHolder finds
 * the image and title views. onBindViewHolder fills those views and attaches click handlers to
 * both. Tapping either the icon or the label passes the row position to the OnItemClickListener
 * set through setOnItemClickListener.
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

/**
 * 功能面板适配器
 */

public class FunctionPanelAdapter extends RecyclerView.Adapter<FunctionPanelAdapter.FunctionPanelViewHolder> {

    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    //构造函数
    public FunctionPanelAdapter(Context context, List<HashMap<String, Object>> list){
        this.context = context;
        this.list = list;
    }

    //定义子项点击事件的接口
    public interface OnItemClickListener{
        //注意参数格式
        void onItemClick(int position);
    }

    //接口对象
    OnItemClickListener onItemClickListener;

    //设置自定义事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public FunctionPanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //解析布局文件
        return new FunctionPanelViewHolder(LayoutInflater.from(context).inflate(R.layout.child_function_panel_sub_item,null));
    }

    @Override
    public void onBindViewHolder(FunctionPanelViewHolder holder, final int position) {
        // The map must hold an Integer drawable resource id under "image". A missing or
        // non-Integer value makes the cast or its unboxing throw. A missing "text" value only
        // shows as "null".
        final HashMap<String,Object> functionPanelItem = list.get(position);

        //给各子项布局中的控件赋值
        holder.imageView.setImageResource((Integer) functionPanelItem.get("image"));
        holder.textView.setText(String.valueOf(functionPanelItem.get("text")));

        //绑定适配器中的文字点击事件
        holder.textView.setOnClickListener((View view) -> {
            //保证接口对象不为空
            if(onItemClickListener != null){
                // position is the value captured at binding time, not looked up at click time.
                onItemClickListener.onItemClick(position);
            }
        });

        //绑定适配器中的图片点击事件
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same callback as the label, so icon and label behave as one target.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class FunctionPanelViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;
        TextView textView;

        public FunctionPanelViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            textView = itemView.findViewById(R.id.title);
        }
    }
}
