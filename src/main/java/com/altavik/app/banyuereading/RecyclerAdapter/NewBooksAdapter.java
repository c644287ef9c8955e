/*
 * Shows book rows with a name, author text, description and a cover image loaded through Glide,
 * and reports taps to two optional callbacks. onBindViewHolder fills each row from the map at its
 * position and stores that position as the row view's tag. The whole-row click listener is set
 * once, when the view holder is created, and reads that tag, so it reports whichever position the
 * recycled row currently shows. Taps on the cover or the content area go to the new-book callback
 * with the position captured at bind time. Both listeners are read when the click happens, so they
 * can be set before or after binding.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewBooksAdapter extends RecyclerView.Adapter<NewBooksAdapter.NewBooksViewHolder> {
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * to that list appear after the adapter is notified.
     */
    List<HashMap<String,Object>> list=new ArrayList<>();
    OnItemClickListener mOnItemClickListener;
    OnNewBookItemClickListener onNewBookItemClickListener;

    public NewBooksAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public NewBooksViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout, so viewType is ignored.
        return new NewBooksViewHolder(LayoutInflater.from(context).inflate(R.layout.new_books_item,null));
    }

    @Override
    public void onBindViewHolder(NewBooksViewHolder holder, final int position) {
        final HashMap<String,Object> data=list.get(position);
        // The whole-row listener in the view holder reads this tag, so it must be set on every
        // bind for recycled rows to report their new position.
        holder.view.setTag(position);
        // A missing key reaches String.valueOf as null and shows the literal text "null".
        holder.name.setText(String.valueOf(data.get("book_name")));
        holder.writer.setText(String.valueOf(data.get("zzxx")));
        holder.dis.setText(String.valueOf(data.get("nrjj")));
        // The stored image path is parsed and appended to a fixed server base URL; if Glide cannot
        // load it, the moren drawable is shown instead.
        Glide.with(context).load("http://203.0.113.1/"+ Uri.parse(String.valueOf(data.get("imgpath")))).error(R.drawable.moren).into(holder.image);
        // The position captured here is the one at bind time, and the callback receives it
        // unchanged.
        holder.image.setOnClickListener(v -> {
            if (onNewBookItemClickListener != null){
                onNewBookItemClickListener.clickNewBook(position);
            }
        });
        holder.contentArea.setOnClickListener(v -> {
            if (onNewBookItemClickListener != null){
                onNewBookItemClickListener.clickNewBook(position);
            }
        });
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener=listener;
    }

    public void setOnNewBookItemClickListener(OnNewBookItemClickListener onNewBookItemClickListener) {
        this.onNewBookItemClickListener = onNewBookItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class NewBooksViewHolder extends RecyclerView.ViewHolder{
        View view;
        LinearLayout contentArea;
        TextView name;
        TextView writer;
        TextView dis;
        ImageView image;
        public NewBooksViewHolder(View itemView){
            super(itemView);
            contentArea=itemView.findViewById(R.id.contentArea);
            view=itemView;
            this.name=itemView.findViewById(R.id.name);
            this.writer=itemView.findViewById(R.id.writer);
            this.dis=itemView.findViewById(R.id.dis);
            this.image=itemView.findViewById(R.id.image);
            // Installed once per holder; the position comes from the tag at click time, not from
            // construction.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener !=null){
                        mOnItemClickListener.onItemClick(v, (Integer) v.getTag());
                    }
                }
            });
        }
    }
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }
    public interface OnNewBookItemClickListener{
        void clickNewBook(int position);
    }
}
