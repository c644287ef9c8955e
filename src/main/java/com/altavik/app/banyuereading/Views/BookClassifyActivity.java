/*
 * Loads book categories from a server and shows them in a two-column grid, and tapping one opens
 * BookSuggestionActivity. onCreate reads inType from the launching intent and sets up the toolbar,
 * then init wires pull-to-refresh and calls InitData. The refresh gesture also calls InitData,
 * which turns the spinner on and sends the request through RequestX. On success it builds a fresh
 * BookClassifyAdapter from the response, and onFinished turns the spinner off. inType only decides
 * which "inType" string the next screen receives.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BookClassifyAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;

public class BookClassifyActivity extends BaseActivity {
    /**
     * Callers put these values under the int extra "inType"; IN_TYPE_CLASSIFY is also the default
     * when the extra is absent.
     */
    public static int IN_TYPE_APPOINTMENT = 0;
    public static int IN_TYPE_CLASSIFY = 1;


    //View
    Toolbar toolbar;
    private RecyclerView classify;
    SwipeRefreshLayout swipeRefreshLayout;
    Context context;

    //Util
    RecyclerView.LayoutManager layoutManager;
    BookClassifyAdapter bookClassifyAdapter;


    //传递进来的  目前有两个分类：IN_TYPE_CLASSIFY（IN_TYPE_APPOINTMENT）
    int inType = IN_TYPE_CLASSIFY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_classify);
        inType = getIntent().getIntExtra("inType",IN_TYPE_CLASSIFY);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("图书分类");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        // The layout's own back button is hidden because the toolbar navigation icon set just
        // above takes its place and finishes the activity.
        findViewById(R.id.button_backward).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        context = this;
        init();

    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        classify = findViewById(R.id.classify);
        // A span count of 2 lays the categories out two per row, so twelve categories fill six
        // rows.
        layoutManager = new GridLayoutManager(context,2,GridLayoutManager.VERTICAL,false);
        classify.setLayoutManager(layoutManager);
        List<HashMap<String,Object>> list = new ArrayList<>();
        String[] its = new String[] {"文艺","青春","励志","文艺","青春","励志","文艺","青春","励志","文艺","青春","励志"};
        for (String s : its) {
            HashMap<String,Object> data = new HashMap<>();
            data.put("title",s);
            list.add(data);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                    // Pulling down reruns the whole request, and the adapter is replaced rather
                    // than appended to.
                    InitData();
            }
        });
        InitData();


    }

    private void InitData() {
        // This check lets one method serve both the first load, where the spinner must be switched
        // on by hand, and a pull-to-refresh, where the layout already shows it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/bookClass");

        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap = JSON.getResultMap(result);
                // The code is turned into a string and tested with contains, so any code whose
                // text includes "200" counts as success. A missing code becomes "null" and takes
                // the else branch.
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    final List<HashMap<String,Object>> dList = JSON.list(dMap);

                    // dList is final so the click handler can map a tapped position back to that
                    // row's bookclass_id and class_name.
                    bookClassifyAdapter = new BookClassifyAdapter(context,dList);
                    bookClassifyAdapter.setOnClassifyClickListener(position -> {
                        //List (进入图书列表)
                        Intent intent = new Intent(BookClassifyActivity.this,BookSuggestionActivity.class);
                        intent.putExtra("bookclass_id",String.valueOf(dList.get(position).get("bookclass_id")));
                        intent.putExtra("className",String.valueOf(dList.get(position).get("class_name")));

                        // The int inType becomes the string extra "list" or "appointment". Any
                        // value other than IN_TYPE_CLASSIFY, IN_TYPE_APPOINTMENT included, gives
                        // "appointment".
                        if (inType==IN_TYPE_CLASSIFY) {
                            intent.putExtra("inType","list");
                        } else {
                            intent.putExtra("inType","appointment");
                        }

                        startActivity(intent);


                    });
                    classify.setAdapter(bookClassifyAdapter);
                } else {
                    // When the code is not a success, any earlier adapter stays in place and the
                    // server's message is shown.
                    Snackbar.make(toolbar,String.valueOf(dMap.get("message")),Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // The spinner is cleared here rather than in onResult, so a response that fails
                // the code check still stops it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

}
