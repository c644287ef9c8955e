/*
 * Looks up the six views of a suggested-book item once at creation. These are the text fields and
 * cover image that BookSuggestionAdapter fills, plus the location area and item layout that get
 * its two separate click handlers. Because the location area has its own click listener, it
 * consumes taps inside it, so those never reach the item layout's handler.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

class BookSuggestionViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView writer;
    TextView contentLess;
    LinearLayout locationArea;
    ImageView image;
    RelativeLayout itemLayout;

    public BookSuggestionViewHolder(View itemView) {

        super(itemView);

        itemLayout = itemView.findViewById(R.id.itemLayout);
        title = itemView.findViewById(R.id.title);
        writer = itemView.findViewById(R.id.writer);
        contentLess = itemView.findViewById(R.id.contentLess);
        locationArea = itemView.findViewById(R.id.locationArea);
        image = itemView.findViewById(R.id.image);
    }
}
