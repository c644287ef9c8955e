/*
 * Builds a vertical list of categories in which each row holds a horizontal strip of books. Each
 * row's bookList value is parsed from its string form by JSON.getResultList and handed to a new
 * BookSuggestionGridSubAdapter. Tapping a book opens BookDetailActivity with that book's name and
 * ISBN.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.BookDetailActivity;
import com.altavik.app.banyuereading.tools.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookSuggestionGridAdapter extends BaseQuickAdapter<HashMap, com.chad.library.adapter.base.BaseViewHolder> {
    List<HashMap<String, Object>> list = new ArrayList<>();
    int inType = 1;
    Context context;

    public BookSuggestionGridAdapter(Context context, List data, int inType) {
        super(R.layout.child_book_suggestion_list_item, data);
        this.context = context;
        this.list = data;
        this.inType = inType;
    }

    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {
    }

    /**
     * Reads the row straight from the list passed at construction, bypassing the base class's
     * convert path.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position) {
        HashMap<String, Object> item = list.get(position);
        helper.setText(R.id.title, String.valueOf(item.get("class_name")));
        // The nested list arrives as a string and is parsed on every bind, so each time a row is
        // shown its books are re-parsed and its inner adapter is rebuilt.
        List<HashMap<String, Object>> bookList = JSON.getResultList(String.valueOf(item.get("bookList")));
        BookSuggestionGridSubAdapter bookSuggestionGridSubAdapter = new BookSuggestionGridSubAdapter(context, bookList);
        bookSuggestionGridSubAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, BookDetailActivity.class);
                intent.putExtra("book_name", String.valueOf(bookList.get(position).get("book_name")));
                intent.putExtra("isbn", String.valueOf(bookList.get(position).get("isbn")));
                context.startActivity(intent);
            }
        });
        RecyclerView subGrid = helper.getView(R.id.subGrid);
        // A LayoutManager can serve only one RecyclerView, so each row gets its own horizontal
        // instance.
        subGrid.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        subGrid.setAdapter(bookSuggestionGridSubAdapter);
    }
}
