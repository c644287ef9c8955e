/*
 * Caches one section's views by id: the title, the text and icon more controls, and the nested
 * RecyclerView. BookSuggestionGridAdapter fills that RecyclerView with a horizontal book list
 * either on bind or when a request returns.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

class BookSuggestionGridViewHolder extends RecyclerView.ViewHolder {

    TextView title;
    TextView more;
    RecyclerView subGrid;
    ImageView moreIcon;

    public BookSuggestionGridViewHolder(View itemView) {

        super(itemView);

        title = itemView.findViewById(R.id.title);
        more = itemView.findViewById(R.id.more);
        subGrid = itemView.findViewById(R.id.subGrid);
        moreIcon = itemView.findViewById(R.id.moreIcon);
    }
}
