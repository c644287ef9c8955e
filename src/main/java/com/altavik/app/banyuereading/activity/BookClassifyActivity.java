/*
 * Shows the book categories in a two-column grid, and tapping one opens BookSuggestionActivity for
 * it. The "inType" extra sets the mode: appointment mode changes the title and forwards
 * BookSuggestionActivity.IN_TYPE_APPOINTMENT, while classify mode forwards IN_TYPE_CLASSIFI.
 * getData fetches every category in one request, with no paging. Each success builds a new
 * adapter, and pull-to-refresh simply repeats the request.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.BookClassifyAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BookClassifyActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView classify;
    private RecyclerView.LayoutManager layoutManager;
    private BookClassifyAdapter bookClassifyAdapter;
    /**
     * Defaults to classify mode when the intent gives no "inType".
     */
    private int inType = BookClassifyActivity.IN_TYPE_CLASSIFY;
    /**
     * These are the values read from the "inType" extra. Any other value keeps the default title,
     * but at a click it is forwarded as appointment mode, because the check there looks only for
     * IN_TYPE_CLASSIFY.
     */
    public static int IN_TYPE_APPOINTMENT = 0;
    public static int IN_TYPE_CLASSIFY = 1;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_book_classify);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText("图书分类");
        // The title is set to the default first and changed only for appointment mode.
        inType = getIntent().getIntExtra("inType", BookClassifyActivity.IN_TYPE_CLASSIFY);
        if (inType == IN_TYPE_APPOINTMENT) {
            titleBar.setText("预约");
        }
    }

    @Override
    public void initView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        classify = findViewById(R.id.classify);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        // The grid is set up here, and the refresh gesture calls only getData, so the layout
        // manager is created once.
        layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        classify.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    private void getData() {
        // The spinner is started only if it is not already showing, because a pull gesture has
        // already started it.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        OkHttpUtils.post()
                .url("http://203.0.113.10/app/bookClass")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    // The list is final so the click listener keeps this response's rows, and
                    // position indexes into them.
                    final List<HashMap<String, Object>> dList = JSON.list(dMap);
                    bookClassifyAdapter = new BookClassifyAdapter(BookClassifyActivity.this, dList);
                    bookClassifyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Intent intent = new Intent(BookClassifyActivity.this, BookSuggestionActivity.class);

                            // Both extras go through String.valueOf, so a missing key arrives as
                            // the text "null".
                            intent.putExtra("bookclass_id", String.valueOf(dList.get(position).get("bookclass_id")));
                            intent.putExtra("className", String.valueOf(dList.get(position).get("class_name")));

                            if (inType == IN_TYPE_CLASSIFY) {
                                intent.putExtra("inType", BookSuggestionActivity.IN_TYPE_CLASSIFI);
                            } else {
                                intent.putExtra("inType", BookSuggestionActivity.IN_TYPE_APPOINTMENT);
                            }
                            startActivity(intent);
                        }
                    });
                    // The adapter is set directly rather than through bindAdapter, so the rows
                    // have no fade-in. Each refresh replaces the previous adapter.
                    classify.setAdapter(bookClassifyAdapter);
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
                // The spinner is stopped here and in onError, so it does not keep spinning after
                // either outcome.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
