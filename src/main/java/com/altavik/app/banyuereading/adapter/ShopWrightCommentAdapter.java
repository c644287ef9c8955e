/*
 * Lets the user write a comment and give stars for each book of an order. Typed text and rating
 * are written back into the row's own map under "content" and "star", so the caller can read them
 * from the data list. The adapter also collects each distinct EditText and RatingBar view in eds
 * and ras, returned by getEDS and getRA.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopWrightCommentAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    /**
     * Holds each EditText view once; a view gets its TextWatcher only when first added, so reused
     * views do not collect extra watchers.
     */
    List<EditText> eds = new ArrayList<>();

    List<RatingBar> ras = new ArrayList<>();
    Context context;

    public ShopWrightCommentAdapter(Context context, List data) {
        super(R.layout.child_shop_wright_comment_item, data);
        this.list=data;
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final HashMap item) {
        helper.setText(R.id.shop_wright_comment_name,String.valueOf(item.get("book_name")));


        // A row's views are reused for other rows, so what is typed and rated is kept in the row's
        // own map ("content", "star") and put back on the views it is bound to.
        final EditText ed = helper.getView(R.id.shop_comment_edit);
        // The tag is cleared before setText so the watcher does not copy the new row's text into
        // the map of the row this view showed before; the tag is then set to the current row.
        ed.setTag(null);
        ed.setText(item.get("content") == null ? "" : String.valueOf(item.get("content")));
        ed.setTag(item);
        if (!eds.contains(ed)) {
            eds.add(ed);
            ed.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A null tag means the text is being set during binding, so nothing is stored.
                    if (ed.getTag() != null) {
                        ((HashMap) ed.getTag()).put("content", s.toString());
                    }
                }
            });
        }

        RatingBar ra = helper.getView(R.id.bookRating);
        if (!ras.contains(ra)) {
            ras.add(ra);
        }
        // The old listener is removed first so the setRating below does not write into the map of
        // the row the view showed before.
        ra.setOnRatingBarChangeListener(null);
        // Stored as a Float so the cast below succeeds; once set, the value stays in the map.
        if (item.get("star") == null) {
            item.put("star", (float) ra.getNumStars()); // the layout's rating: all stars
        }
        ra.setRating((Float) item.get("star"));
        ra.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                item.put("star", rating);
            }
        });


        Glide.with(context).load("http://203.0.113.1/"+item.get("imgpath")).error(R.drawable.moren2).into((ImageView) helper.getView(R.id.shop_wright_comment_img));
    }

    /**
     * The rows' text fields, one for each row view (not for each row: a view is reused for other rows).
     */
    public List<EditText> getEDS(){
        return eds;
    }

    /**
     * Holds one RatingBar per row view, like getEDS.
     */
    public List<RatingBar> getRA(){
        return ras;
    }
}
