/*
 * Uses the same suggestion-row binding as SuggestMessageAdapter but inflates the in-more item
 * layout. Each row shows a title, a publish date trimmed to its last two dash-separated parts, an
 * introduction and an image set from a URI. Taps on the image, the date or the introduction call
 * one optional callback with the bind-time position and the newsinfo_id value as a string. The
 * callback is read at click time, so setting it late still takes effect.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestMessageInMoreAdapter extends RecyclerView.Adapter<SuggestMessageInMoreAdapter.SuggestMessageInMoreViewHolder> {
    Context context;
    List<HashMap<String,Object>> list=new ArrayList<>();
    OnSuggestionItemClickListener onSuggestionItemClickListener;

    public SuggestMessageInMoreAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public SuggestMessageInMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestMessageInMoreViewHolder(LayoutInflater.from(context).inflate(R.layout.child_suggest_message_in_more_item,null));
    }

    @Override
    public void onBindViewHolder(SuggestMessageInMoreViewHolder holder, final int position) {
        final HashMap<String,Object> data=list.get(position);
        holder.title.setText(String.valueOf(data.get("title")));
        // Splitting on dashes lets the row show only the second and third parts; for a-b-c it
        // displays "b-c".
        String[] pubdate=String.valueOf(data.get("pubdate")).split("-");
        // The full value is set first so it remains when the trimmed form cannot be built.
        holder.time.setText(String.valueOf(data.get("pubdate")));
        try {
            // Fewer than three parts makes an index throw here; the catch only logs it, and the
            // raw date stays on screen.
            holder.time.setText(pubdate[1]+"-"+pubdate[2]);
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.contentLess.setText(String.valueOf(data.get("introduction")));
        // The piclink value is turned into a URI for the image view; a missing key yields the
        // string "null".
        holder.image.setImageURI(Uri.parse(String.valueOf(data.get("piclink"))));

        // All three views pass the same position and id, so the callback cannot tell which view
        // was tapped.
        holder.image.setOnClickListener(v -> {
            if(onSuggestionItemClickListener != null){
                onSuggestionItemClickListener.onSuggestionClick(position,String.valueOf(data.get("newsinfo_id")));
            }
        });
        holder.time.setOnClickListener(v -> {
            if(onSuggestionItemClickListener != null){
                onSuggestionItemClickListener.onSuggestionClick(position,String.valueOf(data.get("newsinfo_id")));
            }
        });
        holder.contentLess.setOnClickListener(v -> {
            if(onSuggestionItemClickListener != null){
                onSuggestionItemClickListener.onSuggestionClick(position,String.valueOf(data.get("newsinfo_id")));
            }
        });
    }

    public void setOnSuggestionItemClickListener(OnSuggestionItemClickListener onSuggestionItemClickListener) {
        this.onSuggestionItemClickListener = onSuggestionItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    class SuggestMessageInMoreViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView time;
        TextView contentLess;
        SimpleDraweeView image;

        public SuggestMessageInMoreViewHolder(View itemView) {
            super(itemView);
            this.title=itemView.findViewById(R.id.title);
            this.time=itemView.findViewById(R.id.time);
            this.contentLess=itemView.findViewById(R.id.contentLess);
            this.image=itemView.findViewById(R.id.image);
        }
    }
    public interface OnSuggestionItemClickListener{
        void onSuggestionClick(int position,String id);
    }
}
