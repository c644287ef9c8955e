/*
 * Shows a paged list chosen by the title extra. The zxxx title loads messageList 10 items at a
 * time, and the xblj title loads xbljList 2 at a time, each into its own adapter. initData builds
 * the matching adapter with load-more and pull-to-refresh handlers, and each of them calls init.
 * init posts the request for the current page number and appends the rows it gets back. A page
 * shorter than its page size ends further loading, a failed later page rolls its number back so
 * the next load-more asks again, and xblj items open a web page for their newsinfo_id.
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
import com.altavik.app.banyuereading.adapter.SuggestMessageInMoreAdapter;
import com.altavik.app.banyuereading.adapter.TheNewMessageInMoreAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MoreInfoActivity extends BaseActivity {

    private RecyclerView recyclerView;
    /**
     * Page numbers are 1-based and count the next page to request; load-more adds one before
     * calling init.
     */
    private int ZXXX_PAGE_NUM = 1;
    private int ZXXX_PAGE_SIZE = 10;
    private int XBLJ_PAGE_NUM = 1;
    private int XBLJ_PAGE_SIZE = 2;
    private String zxxx = "最新消息";
    private String xblj = "小编力荐";
    /**
     * Set from the title intent extra and compared with zxxx and xblj to pick the adapter, the
     * request and the refresh behavior.
     */
    private String title = "";
    private SuggestMessageInMoreAdapter suggestMessageInMoreAdapter;
    private TheNewMessageInMoreAdapter theNewMessageInMoreAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_book_suggestion);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title_title = findViewById(R.id.text_title);
        title = getIntent().getStringExtra("title");
        title_title.setText(title);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.suggestion);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void initData() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Refresh resets the page to 1 and empties the adapter before reloading, so addData starts
        // from an empty list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (title.equals(zxxx)) {
                    ZXXX_PAGE_NUM = 1;
                    theNewMessageInMoreAdapter.setNewData(null);
                    init();
                } else if (title.equals(xblj)) {
                    XBLJ_PAGE_NUM = 1;
                    suggestMessageInMoreAdapter.setNewData(null);
                    init();
                }
            }
        });
        // Only the adapter matching the title is created; the other stays null, and every later
        // use is guarded by the same title test.
        if (title.equals(zxxx)) {
            theNewMessageInMoreAdapter = new TheNewMessageInMoreAdapter(this, null);
            theNewMessageInMoreAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    ZXXX_PAGE_NUM++;
                    init();
                }
            });
            bindAdapter(recyclerView, theNewMessageInMoreAdapter);
        } else if (title.equals(xblj)) {
            suggestMessageInMoreAdapter = new SuggestMessageInMoreAdapter(this, null);
            suggestMessageInMoreAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Intent intent = new Intent(MoreInfoActivity.this, WebViewActivity.class);
                    // Rows are the maps parsed from the reply, so the item is cast back to a map
                    // to read its id.
                    HashMap<String, Object> news = (HashMap<String, Object>) adapter.getData().get(position);
                    // The page address is built from the item's newsinfo_id and handed to the web
                    // view as the url extra.
                    intent.putExtra("url", "http://203.0.113.10/app/show?newsinfo_id=" + news.get("newsinfo_id"));
                    startActivity(intent);
                }
            });
            suggestMessageInMoreAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    XBLJ_PAGE_NUM++;
                    init();
                }
            });
            bindAdapter(recyclerView, suggestMessageInMoreAdapter);
        }
        // Initial load of page 1 for whichever list was chosen.
        init();
    }

    private void init() {
        // The spinner is shown for every load, load-more included, and each reply or error hides
        // it again.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        if (title.equals(zxxx)) {
            OkHttpUtils.post()
                    .url("http://203.0.113.10/app/messageList")
                    .addParams("user_id", Utils.getUserID(this))
                    .addParams("pageNum", "" + ZXXX_PAGE_NUM)
                    .addParams("pageSize", "" + ZXXX_PAGE_SIZE)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed page 3 sets the number back to 2, so the next load-more
                            // requests page 3 again; a failed first page changes nothing and does
                            // not call loadMoreFail.
                            if (ZXXX_PAGE_NUM > 1) {
                                ZXXX_PAGE_NUM--;
                                theNewMessageInMoreAdapter.loadMoreFail();
                            }
                            if (swipeRefreshLayout.isRefreshing())
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> dMap = JSON.getResultMap(response);
                            String code = String.valueOf(dMap.get("code"));
                            // On any other code no rows are added and the load-more state is left
                            // as it was.
                            if (code.contains("200")) {
                                List<HashMap<String, Object>> zxxxList = JSON.list(dMap);
                                theNewMessageInMoreAdapter.addData(zxxxList);
                                // With a page size of 10, a reply of 7 rows ends loading; exactly
                                // 10 completes this load, and the next scroll asks for the
                                // following page.
                                if (zxxxList.size() < ZXXX_PAGE_SIZE)
                                    theNewMessageInMoreAdapter.loadMoreEnd();
                                else theNewMessageInMoreAdapter.loadMoreComplete();
                            }
                            if (swipeRefreshLayout.isRefreshing())
                                swipeRefreshLayout.setRefreshing(false);
                        }
                    });

        } else if (title.equals(xblj)) {
            OkHttpUtils.post()
                    .url("http://203.0.113.10/app/xbljList")
                    .addParams("user_id", Utils.getUserID(this))
                    .addParams("pageNum", "" + XBLJ_PAGE_NUM)
                    .addParams("pageSize", "" + XBLJ_PAGE_SIZE)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Same rollback as the zxxx list: only a page after the first is
                            // stepped back and reported as failed.
                            if (XBLJ_PAGE_NUM > 1) {
                                XBLJ_PAGE_NUM--;
                                suggestMessageInMoreAdapter.loadMoreFail();
                            }
                            if (swipeRefreshLayout.isRefreshing())
                                swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> dMap = JSON.getResultMap(response);
                            String code = String.valueOf(dMap.get("code"));
                            if (code.contains("200")) {
                                List<HashMap<String, Object>> xbljList = JSON.list(dMap);
                                suggestMessageInMoreAdapter.addData(xbljList);
                                // With a page size of 2, a reply of 0 or 1 rows ends loading more.
                                if (xbljList.size() < XBLJ_PAGE_SIZE)
                                    suggestMessageInMoreAdapter.loadMoreEnd();
                                else suggestMessageInMoreAdapter.loadMoreComplete();
                            }
                            if (swipeRefreshLayout.isRefreshing())
                                swipeRefreshLayout.setRefreshing(false);
                        }
                    });

        }

    }
}
