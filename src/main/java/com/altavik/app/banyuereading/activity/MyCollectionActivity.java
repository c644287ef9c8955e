/*
 * Shows the signed-in user's collected items as a paged list that grows as the user scrolls,
 * fetched from the myKeep endpoint with the user id, page number and page size. PAGE_NUM is the
 * shared cursor: pull-to-refresh resets it to 1 and clears the list, the adapter's load-more
 * callback advances it, and the request's error path steps it back. Each successful response is
 * appended to the adapter, and a page shorter than PAGE_SIZE tells the adapter there is nothing
 * more to load. Tapping a row opens one of two detail screens depending on its type field, and
 * tapping a child view opens a location screen.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.BookSuggestionAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MyCollectionActivity extends BaseActivity{

    private RecyclerView contentListView;

    private RecyclerView.LayoutManager layoutManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    private BookSuggestionAdapter adapter;

    /**
     * One-based page index sent with each request; it names the page most recently asked for.
     */
    private int                 PAGE_NUM      = 1;
    /**
     * Rows per page, and also the threshold that ends load-more, since only a full page suggests
     * more may follow.
     */
    private int                 PAGE_SIZE     = 10;
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_book_suggestion);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.text_title)).setText("我的收藏");
    }

    @Override
    public void initView() {
        contentListView = findViewById(R.id.suggestion);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        contentListView.setLayoutManager(layoutManager);

        // Refresh starts over: the cursor goes back to page 1 and the list is emptied before init
        // fetches, so the first page does not append to stale rows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE_NUM = 1;
                adapter.setNewData(null);
                init();
            }
        });

        // The request callbacks and both listeners use this adapter, so initData relies on
        // initView having run first.
        adapter = new BookSuggestionAdapter(this,null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request so init sends the next page; onError undoes this if
                // the request fails.
                PAGE_NUM++;
                init();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<HashMap<String, Object>> llist = adapter.getData();
                // String.valueOf turns a missing key into "null", so that row, like any type other
                // than "1", goes to the book-detail branch.
                String type = String.valueOf(llist.get(position).get("type"));
                if("1".equals(type)){
                    Intent intent = new Intent(MyCollectionActivity.this,ShopDetailActivity.class);
                    intent.putExtra("book_id",String.valueOf(llist.get(position).get("book_id")));
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(MyCollectionActivity.this,BookDetailActivity.class);
                    intent.putExtra("book_name",String.valueOf(llist.get(position).get("book_name")));
                    intent.putExtra("isbn",String.valueOf(llist.get(position).get("isbn")));
                    startActivity(intent);
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(MyCollectionActivity.this, LocationDetailsActivity.class);
                List<HashMap<String, Object>> llist = adapter.getData();
                intent.putExtra("book_name",String.valueOf(llist.get(position).get("book_name")));
                intent.putExtra("isbn",String.valueOf(llist.get(position).get("isbn")));
                startActivity(intent);
            }
        });
        bindAdapter(contentListView,adapter);

    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        // The spinner is shown for load-more requests too, and is not set again when the user's
        // pull has already started it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.10/app/myKeep")
                .addParams("user_id",Utils.getUserID(this))
                .addParams("pageNum", PAGE_NUM+"")
                .addParams("pageSize", PAGE_SIZE+"").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a failed load-more (page above 1) is rolled back: a failure on page 3 puts
                // PAGE_NUM back to 2, so the next load-more retries page 3.
                if (PAGE_NUM > 1) {
                    PAGE_NUM--;
                    adapter.loadMoreFail();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> dMap = JSON.getResultMap(response);
                // Success is any code whose text contains "200"; otherwise the server's message is
                // shown and the list and cursor stay as they were.
                if(String.valueOf(dMap.get("code")).contains("200")){
                    List<HashMap<String,Object>> dList = JSON.list(dMap);
                    adapter.addData(dList);
                    // With PAGE_SIZE 10, a page of 7 rows ends paging, while exactly 10 rows lets
                    // the adapter ask for the next page.
                    if(dList.size() < PAGE_SIZE){
                        adapter.loadMoreEnd();
                    }
                    else {
                        adapter.loadMoreComplete();
                    }
                }
                else {
                    showToast(String.valueOf(dMap.get("message")));
                }
                // The spinner is stopped on both the success and server-error paths.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }
}
