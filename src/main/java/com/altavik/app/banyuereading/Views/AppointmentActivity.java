/*
 * Lists the signed-in user's book appointments fetched from the server and opens a detail screen
 * for a tapped one. init wires a vertical RecyclerView and a pull-to-refresh layout. InitData then
 * runs once at start and again on every pull. Each load sends the user id and builds a new
 * AppointmentAdapter from the returned list on a success code, or shows the server message
 * otherwise. It stops the refresh spinner when the request finishes. A tap passes the chosen row's
 * id, book name and state to AppointmentDetailActivity as string extras.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.AppointmentAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AppointmentActivity extends BaseActivity {
    Context context;
    Toolbar toolbar;

    private RecyclerView appointments;
    AppointmentAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the book suggestion layout; its backward button is hidden below because this
        // screen closes through the toolbar's navigation icon.
        setContentView(R.layout.activity_book_suggestion);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的预约");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        findViewById(R.id.button_backward).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;

        init();
    }

    private void init() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        appointments = findViewById(R.id.suggestion);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        appointments.setLayoutManager(layoutManager);


        List<HashMap<String, Object>> list = new ArrayList<>();
        for (String s : new String[]{"《小王子》", "《追风筝的人》", "《我与世界只差一个你》", "《烘焙大全》",}) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("name", s);
            data.put("time", "12:20");
            data.put("state", "已到柜");
            list.add(data);
        }

        // A pull already shows the spinner before onRefresh is called, which InitData checks for.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                InitData();
            }
        });
        InitData();
    }

    private void InitData() {

        // Turns the spinner on only when no pull started it, as on the first load at startup.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/getAppointment");
        requestParams.addParameter("user_id", Utils.getUserID(this));

        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                // Success is any code whose text contains "200", so both the number 200 and the
                // string "200" pass; anything else shows the server's message in a Snackbar
                // anchored on the toolbar.
                if (String.valueOf(dMap.get("code")).contains("200")) {

                    // Final so the click listener below reads the rows of this same response.
                    final List<HashMap<String, Object>> dList = JSON.list(dMap);

                    // Each successful load replaces the adapter, so a tapped position always
                    // indexes the latest list.
                    adapter = new AppointmentAdapter(context, dList);

                    adapter.setOnItemClickListener(new AppointmentAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            Intent intent = new Intent(context, AppointmentDetailActivity.class);

                            // String.valueOf turns a missing key into the text "null", so each
                            // extra is always a non-null string.
                            intent.putExtra("appointment_id", String.valueOf(dList.get(position).get("appointment_id")));
                            intent.putExtra("book_name", String.valueOf(dList.get(position).get("book_name")));
                            intent.putExtra("state", String.valueOf(dList.get(position).get("state")));

                            startActivity(intent);
                        }
                    });

                    appointments.setAdapter(adapter);

                } else {
                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The spinner is cleared in the finish callback rather than in onResult, so it
                // also stops when a request ends without a result.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }
}
