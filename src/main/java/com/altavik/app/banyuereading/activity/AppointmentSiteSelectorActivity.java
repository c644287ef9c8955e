/*
 * Lets the user choose the site where a book will be reserved. A book name in the intent is
 * required; without one the screen returns RESULT_CANCELED. If a current location is known,
 * getData fetches nearby sites and lists them. Tapping a child view of a row posts an appointment
 * for that site, book name and ISBN, and returns RESULT_OK when it succeeds. The user can instead
 * pick a site on a map in SiteNavigationActivity, whose result is passed back through
 * onActivityResult.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.HistoryAndNearbyAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class AppointmentSiteSelectorActivity extends BaseActivity {
    private String book_name = null;
    private String book_isbn = null;
    private ImageView arrBack;
    private EditText searchBox;
    private LinearLayout selectFromMap;
    private RecyclerView searchResultPanel;
    List<HashMap<String, Object>> historyAndNearbyList = new ArrayList<>();

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_appointment_site_selector);
    }

    @Override
    public void initParams(Bundle params) {
        book_name = getIntent().getStringExtra("book_name");
        book_isbn = getIntent().getStringExtra("isbn");
        // finish() only schedules the close. The remaining hooks in BaseActivity.onCreate still
        // run after it.
        if (book_name == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void initView() {
        arrBack = findViewById(R.id.arrayBack);
        searchBox = findViewById(R.id.searchBox);
        selectFromMap = findViewById(R.id.selectFromMap);
        searchResultPanel = findViewById(R.id.searchResultPanel);
        searchResultPanel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        arrBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectFromMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppointmentSiteSelectorActivity.this, SiteNavigationActivity.class);
                // The mode, book name and ISBN are passed along so the map screen can make the
                // booking itself.
                intent.putExtra("InType", SiteNavigationActivity.IN_TYPE_SITE_APPOINTMENT);
                intent.putExtra("book_name", book_name);
                intent.putExtra("isbn", book_isbn);
                // The request code 230 is matched again in onActivityResult.
                startActivityForResult(intent, 230);
            }
        });
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        // With no known location, no request is made and the list stays empty, but the map option
        // still works.
        if (Application.CURRENT_LOCATION != null) {
            OkHttpUtils.post()
                    .url("http://203.0.113.10/app/nearbySite")
                    .addParams("coordinate", Application.CURRENT_LOCATION.getLongitude() + "," + Application.CURRENT_LOCATION.getLatitude())
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> dMap = JSON.getResultMap(response);
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                List<HashMap<String, Object>> dList = JSON.list(dMap);
                                // The rows are copied into a final list so the click listener can
                                // capture it. A clicked position indexes straight into this list.
                                final List<HashMap<String, Object>> aList = new ArrayList<>();
                                for (int i = 0; i < dList.size(); i++) {
                                    aList.add(dList.get(i));
                                }
                                HistoryAndNearbyAdapter historyAndNearbyAdapter = new HistoryAndNearbyAdapter(AppointmentSiteSelectorActivity.this, aList);
                                // This reacts to clicks on child views inside a row, as the
                                // adapter reports them, not to clicks on the whole row.
                                historyAndNearbyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        OkHttpUtils.post()
                                                .url("http://203.0.113.10/app/insertAppointment")
                                                .addParams("user_id", Utils.getUserID(AppointmentSiteSelectorActivity.this))
                                                .addParams("site_id", String.valueOf(aList.get(position).get("site_id")))
                                                .addParams("book_name", book_name)
                                                .addParams("isbn", book_isbn)
                                                .build().execute(new StringCallback() {
                                                    @Override
                                                    public void onError(Call call, Exception e, int id) {

                                                    }

                                                    @Override
                                                    public void onResponse(String response, int id) {
                                                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                                                        // Only a success code closes the screen with
                                                        // RESULT_OK. Other codes and network errors leave
                                                        // the list open without any message.
                                                        if (String.valueOf(dMap.get("code")).contains("200")) {
                                                            AppointmentSiteSelectorActivity.this.setResult(RESULT_OK);
                                                            AppointmentSiteSelectorActivity.this.finish();
                                                        }
                                                    }
                                                });
                                    }
                                });
                                // Each successful response binds a new adapter, which replaces
                                // whatever list was shown before.
                                bindAdapter(searchResultPanel, historyAndNearbyAdapter);
                            }
                        }
                    })
            ;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the map picker are handled. A cancel shows a toast and keeps this
        // screen open. RESULT_OK is passed on as this screen's own result, and the screen closes.
        if (requestCode == 230) {
            if (resultCode == RESULT_CANCELED) {
                showToast("未选择");
            } else if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
