/*
 * Lists the shop books of one class in a two-column grid with pull-to-refresh and paged loading.
 * initParams takes the class id and title from the bundle, and initView wires up refresh,
 * load-more and item taps. getData posts the class id together with PAGE_NUM and PAGE_SIZE.
 * Refresh resets PAGE_NUM to 1 and clears the list, load-more increments it, and the response
 * appends rows and tells the adapter whether more pages remain. A tapped item opens the detail
 * screen with its book_id.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopClassifyAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 购物分类
 */
public class ShopClassifyActivity extends BaseActivity {

    private RecyclerView suggestion;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;
    private ShopClassifyAdapter adapter;
    /**
     * 1-based page to request next; the refresh, load-more and response callbacks all share it,
     * and the callbacks roll it back on failure.
     */
    private int PAGE_NUM = 1;
    private int PAGE_SIZE = 10;
    private String bookclass_id = null;
    private String class_name = null;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_classify);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);
        }
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleBar = findViewById(R.id.text_title);
        bookclass_id = params.getString("bookclass_id");
        class_name = params.getString("class_name");
        // finish() only schedules closing, so the title line below still runs.
        if (bookclass_id == null) {
            finish();
        }
        titleBar.setText(class_name);
    }

    @Override
    public void initView() {
        suggestion = findViewById(R.id.suggestion);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        suggestion.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE_NUM = 1;
                // Clearing before the request makes the first page replace the old rows instead of
                // being appended to them.
                adapter.setNewData(null);
                getData();
            }
        });
        adapter = new ShopClassifyAdapter(this, null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                PAGE_NUM++;
                getData();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(ShopClassifyActivity.this, ShopDetailActivity.class);
                // The row's book_id goes through String.valueOf, so a missing id is passed on as
                // "null".
                intent.putExtra("book_id", String.valueOf(((HashMap<String,Object>)adapter.getData().get(position)).get("book_id")));
                startActivity(intent);
            }
        });
        bindAdapter(suggestion, adapter);
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        // Shows the spinner for the first load and for load-more too, unless a pull has already
        // started it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post()
                .url("http://203.0.113.10/app/shopBookListByClass")
                .addParams("bookclass_id", bookclass_id)
                .addParams("pageNum", "" + PAGE_NUM)
                .addParams("pageSize", "" + PAGE_SIZE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed later page steps PAGE_NUM back, so the next load-more asks for
                        // the same page again; a failed first page leaves it at 1.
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
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> dList = JSON.list(dMap);
                            adapter.addData(dList);
                            // A short page ends paging. With PAGE_SIZE 10, a reply of 7 rows marks
                            // the end, while a reply of 10 rows allows another request.
                            if (dList.size() < PAGE_SIZE) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            if (PAGE_NUM > 1) {
                                PAGE_NUM--;
                                adapter.loadMoreFail();
                            }
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        // Both branches stop the spinner, whatever the outcome.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

}
