/*
 * Shows a paged list of books in one of four modes, chosen by the "inType" intent extra: a
 * recommendation list, a list for a site and book class, a book-class list, or a book-class list
 * sent with is_warehouse. getData picks the endpoint and parameters from inType and appends each
 * page to the adapter. Pull-to-refresh restarts at page 1, and the load-more callback advances
 * PAGE_NUM. Tapping a row opens BookDetailActivity, and tapping a child view in a row opens
 * LocationDetailsActivity, both with that row's book_name and isbn.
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BookSuggestionActivity extends BaseActivity {

    private RecyclerView suggestion;
    private RecyclerView.LayoutManager layoutManager;
    private BookSuggestionAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page index sent as pageNum: reset on refresh, advanced by load-more and stepped back
     * when a later page fails.
     */
    private int PAGE_NUM = 1;
    /**
     * A reply shorter than this ends paging.
     */
    private int PAGE_SIZE = 10;
    /**
     * Overwritten from the intent in initParams, which falls back to this same default when the
     * extra is absent.
     */
    private String inType = BookSuggestionActivity.IN_TYPE_SUGGESTION;
    private String recommendclass_id = null;       // 推荐分类 id
    private String bookclass_id = null;            // 书籍分类 id
    private String className = null;               // 列表名字
    private String site_id = null;                 // 列表类型 是 地点列表对应

    /**
     * These values are compared with equals in initParams and getData; callers pass one of them as
     * the "inType" extra.
     */
    public static final String IN_TYPE_SITE_LIST = "list";          // 推荐列表类型 根据站点id/book_class id  获取列表
    public static final String IN_TYPE_SUGGESTION = "suggestion";   // 推荐列表类型 根据推荐id来获取
    public static final String IN_TYPE_CLASSIFI = "class";          // 分类列表类型 根据 book_class id获取
    public static final String IN_TYPE_APPOINTMENT = "appointment"; // 预约列表类型 根据 book_class id获取在库书籍

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_book_suggestion);
    }

    @Override
    public void initParams(Bundle params) {
        recommendclass_id = getIntent().getStringExtra("recommendclass_id");
        bookclass_id = getIntent().getStringExtra("bookclass_id");
        className = getIntent().getStringExtra("className");
        site_id = getIntent().getStringExtra("site_id");
        inType = getIntent().getStringExtra("inType");

        if(inType==null) {
            inType = IN_TYPE_SUGGESTION;
        }

        // Only the site-list and suggestion modes check for their id; the class and appointment
        // modes go on even without bookclass_id.
        if(inType.equals(IN_TYPE_SITE_LIST)) {
            if(bookclass_id == null) {
                finish();
            }
        }else if(inType.equals(IN_TYPE_SUGGESTION)){
            if(recommendclass_id == null) {
                finish();
            }
        }

        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText(className);
    }

    @Override
    public void initView() {

        suggestion = findViewById(R.id.suggestion);
        swipeRefreshLayout =  findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        suggestion.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE_NUM = 1;
                // The adapter is cleared before page 1 is fetched, because onResponse appends each
                // page.
                adapter.setNewData(null);
                getData();
            }
        });

        adapter = new BookSuggestionAdapter(this,null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The counter is advanced before the request so getData sends the next page;
                // onError steps it back if that request fails.
                PAGE_NUM ++;
                getData();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 书籍详情页
                Intent intent = new Intent(BookSuggestionActivity.this,BookDetailActivity.class);
                // The adapter's data holds every page appended in order, so position indexes that
                // combined list.
                List<HashMap<String,Object>> llist =  adapter.getData();
                // Concatenating with "" turns a missing key into the text "null", so
                // BookDetailActivity always receives a non-null book_name.
                intent.putExtra("book_name",""+ llist.get(position).get("book_name"));
                intent.putExtra("isbn",""+ llist.get(position).get("isbn"));
                startActivity(intent);
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // 书籍借阅点
                Intent intent = new Intent(BookSuggestionActivity.this,LocationDetailsActivity.class);
                List<HashMap<String,Object>> llist =  adapter.getData();
                intent.putExtra("book_name",""+ llist.get(position).get("book_name"));
                intent.putExtra("isbn",""+ llist.get(position).get("isbn"));
                startActivity(intent);
            }
        });

        bindAdapter(suggestion,adapter);
    }

    @Override
    public void initData() {
        // Closed in initParams for want of its id: nothing to request.
        if(isFinishing()) {
            return;
        }
        getData();
    }

    /**
     * Suggestion mode posts recommendclass_id to the recommendation endpoint, and site-list mode
     * posts site_id and bookclass_id. Appointment and class modes both post bookclass_id to the
     * book-list endpoint, with appointment mode adding is_warehouse=true. Every mode also sends
     * pageNum and pageSize.
     */
    private void getData() {
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Assigned by the one branch whose constant equals inType.
        RequestCall call = null;

        if(inType.equals(IN_TYPE_SUGGESTION)){
            call = OkHttpUtils.post().url("http://203.0.113.1/app/goodBookList")
                    .addParams("recommendclass_id",recommendclass_id)
                    .addParams("pageNum",""+ PAGE_NUM)
                    .addParams("pageSize",""+ PAGE_SIZE)
                    .build();
        }else if(inType.equals(IN_TYPE_SITE_LIST)) {
            call = OkHttpUtils.post().url("http://203.0.113.1/app/siteBookList")
                    .addParams("site_id",site_id)
                    .addParams("bookclass_id",bookclass_id)
                    .addParams("pageNum",""+ PAGE_NUM)
                    .addParams("pageSize",""+ PAGE_SIZE)
                    .build();
        }else if(inType.equals(IN_TYPE_APPOINTMENT)) {
            call = OkHttpUtils.post().url("http://203.0.113.1/app/bookList")
                    .addParams("bookclass_id",bookclass_id)
                    .addParams("is_warehouse","true")
                    .addParams("pageNum",""+ PAGE_NUM)
                    .addParams("pageSize",""+ PAGE_SIZE)
                    .build();
        }else if(inType.equals(IN_TYPE_CLASSIFI)) {
            call = OkHttpUtils.post().url("http://203.0.113.1/app/bookList")
                    .addParams("bookclass_id",bookclass_id)
                    .addParams("pageNum",""+ PAGE_NUM)
                    .addParams("pageSize",""+ PAGE_SIZE)
                    .build();
        }

        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A page after the first failed: step back to it, and its load-more row asks again on a tap.
                if(PAGE_NUM > 1) {
                    PAGE_NUM --;
                    adapter.loadMoreFail();
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> dMap = JSON.getResultMap(response);

                // On success the page is appended after the rows already shown; any other code
                // only toasts the server's message.
                if(String.valueOf(dMap.get("code")).contains("200")) {
                    List<HashMap<String,Object>> dList = JSON.list(dMap);
                    adapter.addData(dList);
                    // With PAGE_SIZE 10, a full page of 10 leaves load-more on, while a page of 3,
                    // or an empty one, calls loadMoreEnd and stops further requests.
                    if(dList.size() < PAGE_SIZE) {
                        adapter.loadMoreEnd();
                    }else {
                        adapter.loadMoreComplete();
                    }
                }else {
                    showToast(String.valueOf(dMap.get("message")));
                }
                // This runs after both outcomes of the code check, so the spinner stops once a
                // reply arrives.
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
