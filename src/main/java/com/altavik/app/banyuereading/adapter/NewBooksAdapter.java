/*
 * Fills one new_books_item row per map with the book's name and its "zzxx" and "nrjj" texts. It
 * also loads the cover with Glide from the fixed host prefix joined to "imgpath".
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

public class NewBooksAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    public NewBooksAdapter(Context context, List data) {
        super(R.layout.new_books_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {

        // The casts require CharSequence values; a value of another type, such as a number, throws
        // ClassCastException.
        helper.setText(R.id.name,(CharSequence) item.get("book_name"));
        helper.setText(R.id.writer,(CharSequence)item.get("zzxx"));
        helper.setText(R.id.dis,(CharSequence)item.get("nrjj"));
        // String.valueOf turns a missing "imgpath" into the text "null", so a request is still
        // made; when any load fails, moren2 is shown instead.
        Glide.with(context).load("http://203.0.113.1/"+ Uri.parse(String.valueOf(item.get("imgpath")))).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.image));
    }
}
