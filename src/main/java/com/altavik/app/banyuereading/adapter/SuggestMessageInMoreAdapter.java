/*
 * Binds editor-pick news maps to rows of the expanded list, filling title, publish date and
 * introduction text and loading the picture with Glide.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestMessageInMoreAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {
    public SuggestMessageInMoreAdapter(Context context, List data) {
        super(R.layout.child_suggest_message_in_more_item,data);
        this.list = data;
        this.context = context;
    }

    Context context;

    List<HashMap<String, Object>> list = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // String.valueOf accepts any value type, so a number is shown as its digits and a missing
        // key shows as the text "null" instead of throwing.
        helper.setText(R.id.title,String.valueOf(item.get("title")));
        helper.setText(R.id.time,String.valueOf(item.get("pubdate")));
        helper.setText(R.id.contentLess,String.valueOf(item.get("introduction")));
        // The picture link is parsed into a Uri before Glide loads it; on a load error the moren2
        // drawable is shown.
        Glide.with(context).load(Uri.parse(String.valueOf(item.get("piclink")))).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.image));
    }
}
