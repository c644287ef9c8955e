/*
 * Shows the entries of a personal page as rows with an icon and a name, taken from the "img" and
 * "ti" keys of each map. Each MyPageFuncViewHolder sets one click listener on its row view when it
 * is created. onBindViewHolder stores the row position as that view's tag. A click reads the tag
 * back and passes the view and position to the OnItemClickListener set through
 * setOnItemClickListener.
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

public class MyPageFuncAdapter extends RecyclerView.Adapter<MyPageFuncAdapter.MyPageFuncViewHolder> {

    Context context;
    List<HashMap<String,Object>> list = new ArrayList<>();

    //构造函数
    public MyPageFuncAdapter(Context context, List<HashMap<String,Object>> list){
        this.context = context;
        this.list = list;
    }

    //子项点击事件接口及实例
    public interface OnItemClickListener{
        //注意参数要有，与子项点击事件的参数类型相同
        void onItemClick(View view,int position);
    }
    //注意不用设为静态变量
    OnItemClickListener mOnItemClickListener;

    //设置点击事件
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }


    @Override
    public MyPageFuncViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //解析布局文件
        return new MyPageFuncViewHolder(LayoutInflater.from(context).inflate(R.layout.my_page_item,null));
    }

    @Override
    public void onBindViewHolder(MyPageFuncViewHolder holder, int position) {

        HashMap<String,Object> my_page_function = list.get(position);
        //在item视图上保存位置
        holder.view.setTag(position);
        // "img" must hold an Integer drawable resource id. A missing key or another type makes the
        // cast or its unboxing throw.
        holder.icon.setImageResource((Integer) my_page_function.get("img"));
        // "ti" passes through String.valueOf, so a missing key displays "null".
        holder.name.setText(String.valueOf(my_page_function.get("ti")));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyPageFuncViewHolder extends RecyclerView.ViewHolder{

        View view;
        ImageView icon;
        TextView name;

        public MyPageFuncViewHolder(View itemView) {
            super(itemView);
            view = itemView;

            icon = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);

            //设置点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null){
                        // The tag holds the position from the latest bind, so a recycled row
                        // reports its current position. The listener is read at click time, so
                        // setting it later still takes effect.
                        mOnItemClickListener.onItemClick(view,(int)view.getTag());
                    }
                }
            });
        }
    }
}
