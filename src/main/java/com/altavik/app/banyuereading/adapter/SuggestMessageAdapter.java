/*
 * Binds each editor-pick news map to one list row: the title, publish date and introduction go
 * into text views, and Glide loads the picture link into the image, showing the moren2 drawable if
 * loading fails.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuggestMessageAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {
    public SuggestMessageAdapter(Context context, List data) {
        super(R.layout.child_suggest_message_item,data);
        this.list = data;
        this.context = context;
    }

    Context context;

    List<HashMap<String, Object>> list = new ArrayList<>();

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
        // The three text values are cast to CharSequence, so each must already be a string or the
        // bind throws ClassCastException.
        helper.setText(R.id.title,(CharSequence) item.get("title"));
        helper.setText(R.id.time,(CharSequence)item.get("pubdate"));
        helper.setText(R.id.contentLess,(CharSequence)item.get("introduction"));
        Glide.with(context).load(item.get("piclink")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.image));
    }
}
