/*
 * Shows one of two server lists, chosen by the title extra. A title equal to zxxx loads the
 * latest-messages list; any other title loads the editor's-picks list, whose rows open a web page.
 * init runs on create and on every pull-to-refresh: it shows the refresh spinner, sends the
 * request, and clears the spinner in onFinished. A successful reply replaces the adapter with a
 * new one built from that reply.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.WebViewActivity;
import com.altavik.app.banyuereading.RecyclerAdapter.SuggestMessageInMoreAdapter;
import com.altavik.app.banyuereading.RecyclerAdapter.TheNewMessageInMoreAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MoreInfoActivity extends BaseActivity {
    /**
     * Compared with the title extra; zxxx selects the message list, and any other title, xblj
     * included, selects the picks list.
     */
    public static final String zxxx = "最新消息";
    public static final String xblj = "小编力荐";
    String title = "";
    private Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_info);

        context = this;

        toolbar = findViewById(R.id.toolbar);
        // Becomes the toolbar title, and init branches on this value.
        title = getIntent().getStringExtra("title");
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
            }
        });
        init();
    }

    private void init() {
        // Set here so the spinner also shows on first load; during a pull the layout has already
        // set it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);

        // A new layout manager is attached on each load, because init also serves refreshes.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        if (title.equals(zxxx)) {

            RequestParams params = new RequestParams("http://203.0.113.1/app/messageList");
            params.addBodyParameter("user_id", Utils.getUserID(context));
            params.addBodyParameter("pageNum", "1");
            // Integer.MAX_VALUE sends 2147483647 as the page size, so page 1 is meant to hold the
            // whole list.
            params.addBodyParameter("pageSize", Integer.MAX_VALUE + "");

            RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
                        @Override
                        public void onResult(String result) {
                            HashMap<String, Object> dMap = JSON.getResultMap(result);
                            // A non-200 reply leaves the current adapter in place; only the
                            // spinner is cleared.
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                List<HashMap<String, Object>> zxxxList = JSON.list(dMap);
                                TheNewMessageInMoreAdapter theNewMessageInMoreAdapter = new TheNewMessageInMoreAdapter(context, zxxxList, true);
                                recyclerView.setAdapter(theNewMessageInMoreAdapter);
                            }
                        }

                        @Override
                        public void onFinished() {
                            // Clears the spinner when the request finishes, whether or not the
                            // reply was a success.
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }
                    }
            );

        } else {
            RequestParams requestParams = new RequestParams("http://203.0.113.1/app/xbljList");
            requestParams.addBodyParameter("user_id", Utils.getUserID(context));
            requestParams.addBodyParameter("pageNum", "1");
            // Page size 999 here, unlike the message list above.
            requestParams.addBodyParameter("pageSize", "999");

            RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                @Override
                public void onResult(String result) {
                    HashMap<String, Object> dMap = JSON.getResultMap(result);
                    if (String.valueOf(dMap.get("code")).contains("200")) {
                        List<HashMap<String, Object>> xbljList = JSON.list(dMap);
                        SuggestMessageInMoreAdapter suggestMessageInMoreAdapter = new SuggestMessageInMoreAdapter(context, xbljList);
                        // Tapping a pick opens WebViewActivity on the show page, with that row's
                        // newsinfo_id in the query string.
                        suggestMessageInMoreAdapter.setOnSuggestionItemClickListener((position, newsinfo_id) -> {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", "http://203.0.113.1/app/show?newsinfo_id=" + newsinfo_id);
                            startActivity(intent);
                        });
                        recyclerView.setAdapter(suggestMessageInMoreAdapter);
                    }
                }

                @Override
                public void onFinished() {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }
            });
        }
    }
}
