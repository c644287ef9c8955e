/*
 * Requests the user's orders on open and on each pull-to-refresh, showing the refresh spinner
 * while the request runs. A non-200 reply shows the server's message in a snackbar. The spinner is
 * cleared in onFinished when the request ends.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MyOrdersActivity extends BaseActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView ordersView;
    Toolbar toolbar;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        context=this;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        init();
    }

    private void init(){
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        ordersView = findViewById(R.id.ordersView);

        ordersView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));

        // Pull-to-refresh reruns the same request; the layout has already set refreshing, so
        // InitData skips that step.
        swipeRefreshLayout.setOnRefreshListener(this::InitData);

        InitData();
    }

    private void InitData(){
        // Needed on first load, when no pull has started the spinner.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        RequestParams requestParams = new RequestParams("http://203.0.113.1/app/myOrder");
        // The user id is the only parameter.
        requestParams.addParameter("user_id", Utils.getUserID(context));

        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    JSON.list(dMap);
                } else {
                    // Shows the server's message text; a missing message prints as null.
                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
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
