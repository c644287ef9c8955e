/*
 * Caches the image, title and card views of a category item by id at creation, so
 * BookClassifyAdapter can set the text, load the cover and attach the click handler to the card on
 * each bind.
 */
package com.altavik.app.banyuereading.RecyclerAdapter;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavik.app.banyuereading.R;

class BookClassifyViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    TextView title;
    CardView cardView;

    public BookClassifyViewHolder(View itemView) {

        super(itemView);

        imageView = itemView.findViewById(R.id.image);
        title = itemView.findViewById(R.id.title);
        cardView = itemView.findViewById(R.id.card);
    }
}
