/*
 * Shows one appointment: its book name and a status label taken from the launching intent, plus a
 * vertical list of progress entries fetched from the server for the appointment id. onCreate reads
 * the id first and closes the screen with a message when it is absent. It then sets up the toolbar
 * and calls init. init fills the two labels, each inside its own try, so a bad extra leaves only
 * that label unset. It then requests the entries and shows them through AppointmentDetailAdapter
 * on a success code, or the server message in a Snackbar otherwise.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.AppointmentDetailAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AppointmentDetailActivity extends BaseActivity {

    Context context;
    Toolbar toolbar;
    /**
     * Comes from the "appointment_id" extra and is the only value sent to the server.
     */
    String appointment_id = "";

    RecyclerView.LayoutManager layoutManager;
    private RecyclerView states;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_detail);
        appointment_id = getIntent().getStringExtra("appointment_id");
        // Without an id there is nothing to load, so the user is told and the screen is closed.
        if (appointment_id == null) {
            ToastUtil.showMessage("数据异常");
            finish();
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("我的预约");
        toolbar.setTitleTextColor(Color.WHITE);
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
        try {
            ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("book_name"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String st = "";
            // Maps the state code to its label: "0" to "3" each have their own label, and any
            // other code shows the same label as "2", so "5" reads like "2". A missing extra makes
            // the switch on null throw; the catch absorbs it and leaves the layout's default text.
            switch (getIntent().getStringExtra("state")) {
                case "0":
                    st = "待处理";
                    break;
                case "1":
                    st = "处理中";
                    break;
                case "2":
                    st = "运输中";
                    break;
                case "3":
                    st = "已到柜";
                    break;
                default:
                    st = "运输中";
                    break;
            }
            ((TextView) findViewById(R.id.state)).setText(st);
        } catch (Exception e) {
            e.printStackTrace();
        }

        states = findViewById(R.id.states);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        states.setLayoutManager(layoutManager);

        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/getAppointmentDynamic");
        // Added with addBodyParameter, so the id travels in the request body.
        requestParams.addBodyParameter("appointment_id", appointment_id);

        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                // Same success test as the list screen: the code's text need only contain "200".
                if (String.valueOf(dMap.get("code")).contains("200")) {

                    List<HashMap<String, Object>> dList = JSON.list(dMap);
                    List<HashMap<String, Object>> list = new ArrayList<>();
                    for (String s : new String[]{"您的订单开始处理", "运输中", "已到柜，请速取",}) {
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("state", s);
                        data.put("time", "12:20");
                        data.put("date", "12-21");
                        list.add(data);
                    }

                    // Built from the server's entries in the order they arrive.
                    AppointmentDetailAdapter adapter = new AppointmentDetailAdapter(context, dList);

                    states.setAdapter(adapter);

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

            }

        });
    }
}
