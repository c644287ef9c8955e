/*
 * Shows suggested books in RecyclerView rows, each row built from one map in the list as a title,
 * a writer line and a cover image. onCreateViewHolder inflates the row layout, and
 * BookSuggestionViewHolder looks up its three views once per holder. onBindViewHolder fills those
 * views from the map at the given position and attaches click handlers. A tap on any of the three
 * views reports the row position to the listener set through setOnSuggestionBookClickListener, and
 * does nothing while no listener is set.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图书推荐管理项目适配器
 */

public class BookSuggestionGridSubAdapter extends RecyclerView.Adapter<BookSuggestionGridSubAdapter.BookSuggestionViewHolder> {

    /**
     * The constructor replaces this empty default with the caller's list reference, so
     * getItemCount and binding read that same list.
     */
    List<HashMap<String, Object>> list = new ArrayList<>();
    Context context;

    //构造函数
    public BookSuggestionGridSubAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    //定义子项点击事件接口
    public interface OnSuggestionBookClickListener {
        /**
         * Receives the position that was captured when the row was last bound.
         */
        void onSuggestionBookClick(int position);
    }
    //接口对象
    OnSuggestionBookClickListener onSuggestionBookClickListener;

    @Override
    public BookSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BookSuggestionViewHolder(LayoutInflater.from(context).inflate(R.layout.child_book_suggestion_list_sub_item,null));
    }

    @Override
    public void onBindViewHolder(BookSuggestionViewHolder holder, final int position) {

        // String.valueOf turns a missing key into the text "null", so a row without book_name or
        // zzxx shows that word.
        final HashMap<String,Object> suggestionItem = list.get(position);

        holder.title.setText(String.valueOf(suggestionItem.get("book_name")));
        holder.writer.setText(String.valueOf(suggestionItem.get("zzxx")));

        //加载网络图片，失败则放置本地默认图片
        if(suggestionItem.get("imgpath") != null){
            // The URL is a fixed server prefix plus the imgpath value. If the request fails, moren
            // is shown instead.
            Glide.with(context)
                    .load("http://203.0.113.10/"+suggestionItem.get("imgpath"))
                    .error(R.drawable.moren)//请求失败显示本地图片
                    .into(holder.image);
        }else{
            // Clearing first cancels any load still pending from an earlier row that used this
            // recycled holder. Without it, that load could finish later and replace moren2.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.moren2);
        }

        //设置接口事件
        holder.title.setOnClickListener(view -> {
            // All three views report the same position, so the row acts as one tap target
            // whichever part is touched.
            if (onSuggestionBookClickListener != null) {
                onSuggestionBookClickListener.onSuggestionBookClick(position);
            }
        });

        holder.writer.setOnClickListener(view -> {
            if (onSuggestionBookClickListener != null) {
                onSuggestionBookClickListener.onSuggestionBookClick(position);
            }
        });

        holder.image.setOnClickListener(view -> {
            if (onSuggestionBookClickListener != null) {
                onSuggestionBookClickListener.onSuggestionBookClick(position);
            }
        });

    }

    //给适配器设置点击事件
    public void setOnSuggestionBookClickListener(OnSuggestionBookClickListener onSuggestionBookClickListener){
        this.onSuggestionBookClickListener = onSuggestionBookClickListener;
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    class BookSuggestionViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        TextView writer;
        ImageView image;

        public BookSuggestionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            writer = itemView.findViewById(R.id.writer);
            image = itemView.findViewById(R.id.image);
        }
    }
}
