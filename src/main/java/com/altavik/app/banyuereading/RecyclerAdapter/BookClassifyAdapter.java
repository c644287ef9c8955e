/*
 * Shows book categories as cards, each with the category name and a cover image loaded through
 * Glide from a fixed server prefix joined to the row's imgpath. Tapping a card reports only the
 * row position to the registered OnClassifyClickListener. The listener is free to map that
 * position back to its own data.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookClassifyAdapter extends RecyclerView.Adapter<BookClassifyViewHolder> {

    Context context;
    List<HashMap<String, Object>> list = new ArrayList<>();

    public BookClassifyAdapter(Context context, List<HashMap<String, Object>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public BookClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BookClassifyViewHolder(LayoutInflater.from(context).inflate(R.layout.child_book_classify_item, null));
    }

    @Override
    public void onBindViewHolder(BookClassifyViewHolder holder, int position) {

        HashMap<String, Object> data = list.get(position);

        // The cover path below is appended to the prefix as is. A missing imgpath becomes "null"
        // in the URL, and any failed load shows the moren drawable instead.
        holder.title.setText(String.valueOf(data.get("class_name")));


        // Glide加载图片
        Glide
                .with(context)
                .load("http://203.0.113.1/"+data.get("imgpath")) // 远端的路径
                .error(R.drawable.moren)
                .into(holder.imageView); // 设置到哪去




        // Reattached on every bind, capturing this call's position, so a recycled card reports the
        // row it was last bound to. The null check lets cards be tapped before a listener is set.
        holder.cardView.setOnClickListener(v -> {

            if(onClassifyClickListener != null){


                onClassifyClickListener.onClassifyClick(position); // 回调监听器
            }
        });
    }














    public void setOnClassifyClickListener(OnClassifyClickListener onClassifyClickListener){

        this.onClassifyClickListener = onClassifyClickListener;
    }

    /**
     * Null until setOnClassifyClickListener is called.
     */
    OnClassifyClickListener onClassifyClickListener;

    public interface OnClassifyClickListener{

        void onClassifyClick(int position);
    }






    @Override
    public int getItemCount() {
        return list.size();
    }

}
