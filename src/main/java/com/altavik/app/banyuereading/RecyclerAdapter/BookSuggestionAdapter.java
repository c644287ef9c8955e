/*
 * Lists suggested books, each with a title, author and summary text and a cover loaded through
 * Glide from the server prefix plus imgpath. One listener interface carries two callbacks. A tap
 * on the location area reports only the row position, while a tap on the whole item layout also
 * passes the row's book_id as text. Both handlers are attached on every bind and capture that
 * bind's position and row map.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookSuggestionAdapter extends RecyclerView.Adapter<BookSuggestionViewHolder> {



    Context context;
    List<HashMap<String, Object>> list = new ArrayList<>();




    public BookSuggestionAdapter(Context context, List<HashMap<String, Object>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public BookSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new BookSuggestionViewHolder(LayoutInflater.from(context).inflate(R.layout.child_book_suggestion_item, null));
    }

    @Override
    public void onBindViewHolder(BookSuggestionViewHolder holder, int position) {

        // The item-layout handler below keeps a reference to this map, so book_id is read from it
        // when the tap happens.
        HashMap<String, Object> data = list.get(position);

        holder.title.setText(String.valueOf(data.get("book_name")));
        holder.writer.setText(String.valueOf(data.get("zzxx")));
        holder.contentLess.setText(String.valueOf(data.get("nrjj")));

        Glide
                .with(context)
                .load("http://203.0.113.1/"+data.get("imgpath")) // 远端的路径
                .error(R.drawable.moren)
                .into(holder.image); // 设置到哪去

        // Each bind replaces the previous handler, so a recycled holder reports only its newest
        // position. With no listener registered, the tap does nothing.
        holder.locationArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(onLocationAreaClickListener != null){

                    onLocationAreaClickListener.onLocationAreaClick(position);
                }
            }
        });

        holder.itemLayout.setOnClickListener(v -> {

            if(onLocationAreaClickListener != null){

                // book_id passes through String.valueOf, so a missing id arrives as the text
                // "null" rather than a null reference.
                onLocationAreaClickListener.onItemClick(position, String.valueOf(data.get("book_id")));
            }
        });
    }






















    public void setOnLocationAreaClickListener(OnLocationAreaClickListener onLocationAreaClickListener){

        this.onLocationAreaClickListener = onLocationAreaClickListener;
    }

    /**
     * Shared by both click paths; registering one object through setOnLocationAreaClickListener
     * receives either kind of tap.
     */
    OnLocationAreaClickListener onLocationAreaClickListener;

    public interface OnLocationAreaClickListener{

        void onLocationAreaClick(int position);
        void onItemClick(int position, String bookId);
    }


















    @Override
    public int getItemCount() {
        return list.size();
    }

}
