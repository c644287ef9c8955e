/*
 * Shows one section per category map, each with a "// name //" title and a nested four-column grid
 * of that category's books. Rows are bound in onBindViewHolder, which parses the section's
 * "shopBookList" text into maps and builds a ShopSuggestionGridSubAdapter for them. Tapping a book
 * starts ShopDetailActivity with that book's book_id.
 */
package com.altavik.app.banyuereading.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.ShopDetailActivity;
import com.altavik.app.banyuereading.tools.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopSuggestionGridAdapter extends BaseQuickAdapter<HashMap, BaseViewHolder> {

    List<HashMap<String,Object>> list = new ArrayList<>();
    Context context;

    public ShopSuggestionGridAdapter(Context context, List data) {
        super(R.layout.child_shop_suggestion_list_item, data);
        this.context=context;
        this.list=data;
    }

    /**
     * Required by the base class but left empty, because the onBindViewHolder below binds rows
     * itself without calling the base version.
     */
    @Override
    protected void convert(BaseViewHolder helper, HashMap item) {

    }

    @Override
    public void onBindViewHolder(BaseViewHolder helper, int position) {

        // position indexes the list passed to the constructor directly.
        HashMap<String, Object> item = list.get(position);
        helper.setText(R.id.title,"// "+item.get("class_name")+" //");

        // bookList is final so the click listener can read it; every bind builds a new sub-adapter
        // and layout manager for the row's grid.
        final List<HashMap<String, Object>> bookList = JSON.getResultList(String.valueOf(item.get("shopBookList")));
        ShopSuggestionGridSubAdapter shopSuggestionGridSubAdapter = new ShopSuggestionGridSubAdapter(context,bookList);
        shopSuggestionGridSubAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent shopDetail = new Intent(context, ShopDetailActivity.class);
                // This position is the one inside the nested grid, so it picks from this section's
                // bookList, not from the outer list.
                shopDetail.putExtra("book_id",String.valueOf(bookList.get(position).get("book_id")));
                context.startActivity(shopDetail);

            }
        });


        RecyclerView re= helper.getView(R.id.subGrid);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        re.setLayoutManager(gridLayoutManager);
        re.setAdapter(shopSuggestionGridSubAdapter);




    }
}
