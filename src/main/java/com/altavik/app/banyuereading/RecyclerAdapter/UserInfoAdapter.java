/*
 * Renders user-profile rows with a title on the left and, on the right, either an image loaded
 * from a URI or a line of text, chosen per row by the isImage value. Whichever right-side view is
 * unused is made invisible, so recycled rows never show both. A tap anywhere in the content panel
 * calls the optional action callback with the bind-time position. The callback is looked up at
 * click time.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.UserInfoViewHolder> {
    Context context;
    List<HashMap<String,Object>> list=new ArrayList<>();
    OnUSerInfoItemAction onUSerInfoItemAction;

    public UserInfoAdapter(Context context, List<HashMap<String, Object>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public UserInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserInfoViewHolder(LayoutInflater.from(context).inflate(R.layout.child_user_info_item_view,null));
    }

    @Override
    public void onBindViewHolder(UserInfoViewHolder holder, int position) {
        HashMap<String,Object> data=list.get(position);
        holder.title.setText(String.valueOf(data.get("title")));
        // The isImage value is turned into a string and parsed, so only a Boolean true or a string
        // equal to "true" (any letter case) picks the image; a missing key gives "null", which
        // picks the text branch.
        if(Boolean.parseBoolean(String.valueOf(data.get("isImage")))){
            // Both visibilities are set in each branch because a recycled row may come from the
            // other branch.
            holder.icon.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden view's space, so the row layout does not
            // shift between the two kinds.
            holder.rightText.setVisibility(View.INVISIBLE);
            holder.icon.setImageURI(Uri.parse(String.valueOf(data.get("imgPath"))));
        }else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.rightText.setVisibility(View.VISIBLE);
            holder.rightText.setText(String.valueOf(data.get("rightText")));
        }
        // A new listener replaces the old one on each bind, so a recycled panel reports its
        // current position.
        holder.contentPanel.setOnClickListener(v -> {
            if(onUSerInfoItemAction != null){
                onUSerInfoItemAction.onAction(position);
            }
        });
    }

    public void setOnUSerInfoItemAction(OnUSerInfoItemAction onUSerInfoItemAction) {
        this.onUSerInfoItemAction = onUSerInfoItemAction;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    /**
     * Static, so holders keep no reference to the adapter; the adapter attaches the click listener
     * during binding instead.
     */
    static class UserInfoViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        SimpleDraweeView icon;
        TextView rightText;
        LinearLayout contentPanel;
        public UserInfoViewHolder(View itemView) {
            super(itemView);
            title=itemView.findViewById(R.id.title);
            icon=itemView.findViewById(R.id.icon);
            rightText=itemView.findViewById(R.id.rightText);
            contentPanel=itemView.findViewById(R.id.contentPanel);
        }
    }
    public interface OnUSerInfoItemAction{
        void onAction(int position);
    }
}
