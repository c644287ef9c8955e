/*
 * Lets the user pick a pickup site for a book and makes an appointment there, returning RESULT_OK
 * to the caller once one is made. The screen needs a "book_id" extra; without it, it reports
 * RESULT_CANCELED and closes. InitData fills one shared row list: a history title and up to four
 * recent distinct sites from local storage, then a nearby title, then any sites returned for the
 * current location. Tapping a site posts the appointment and, on success, saves it to local
 * history and closes. Picking on the map goes through SiteNavigationActivity, whose result
 * onActivityResult passes on.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.Base.AppointmentHistory;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.HistoryAndNearbyAdapter;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class AppointmentSiteSelectorActivity extends BaseActivity {

    Context context;

    ImageView arrBack;
    EditText searchBox;
    LinearLayout selectFromMap;
    RecyclerView historyAndNearbyPanel;
    RecyclerView searchResultPanel;

    /**
     * Rows for historyAndNearbyPanel; each map carries "ThisType" so the adapter can tell title
     * rows from site rows. InitData fills it, and the nearby-site response later extends it.
     */
    List<HashMap<String, Object>> historyAndNearbyList = new ArrayList<>();
    HistoryAndNearbyAdapter historyAndNearbyAdapter;

    /**
     * Sent with every appointment request and forwarded to the map screen; null means the screen
     * has no book to book for.
     */
    String book_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_site_selector);
        context = this;

        // Any failure reading the extra is treated the same as a missing one.
        try {
            book_id = getIntent().getStringExtra("book_id");
        } catch (Exception e) {
            e.printStackTrace();
            book_id = null;
        }

        // Callers get RESULT_CANCELED when no book id was passed.
        if (book_id == null) {
            setResult(RESULT_CANCELED);
            finish();
        }

        init();
    }

    private void init() {
        arrBack = findViewById(R.id.arrayBack);
        searchBox = findViewById(R.id.searchBox);
        selectFromMap = findViewById(R.id.selectFromMap);
        historyAndNearbyPanel = findViewById(R.id.historyAndNearbyPanel);
        searchResultPanel = findViewById(R.id.searchResultPanel);

        historyAndNearbyPanel.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        searchResultPanel.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Closing here sets no result, so the caller gets Android's default RESULT_CANCELED.
        arrBack.setOnClickListener(v -> finish());

        selectFromMap.setOnClickListener(v -> {
            Intent intent = new Intent(context, SiteNavigationActivity.class);
            intent.putExtra("InType", SiteNavigationActivity.IN_TYPE_SITE_APPOINTMENT);
            intent.putExtra("book_id", book_id);
            // Request code 230 is matched in onActivityResult to pass on the map screen's outcome.
            startActivityForResult(intent, 230);
        });

        InitData();
    }

    private void InitData() {
        // Starting from an empty list keeps rows from an earlier call from being repeated.
        historyAndNearbyList.clear();
        //取历史预约
        List<AppointmentHistory> list = BasicHelper.localDataHelper.listAppointmentHistory();

        //加标题
        HashMap<String, Object> historyTitle = new HashMap<>();
        historyTitle.put("ThisType", HistoryAndNearbyAdapter.VIEW_TYPE_TITLE);
        historyTitle.put("title", "历史预约");
        // The history title is added only when at least one record is stored.
        if (list.size() != 0) {
            historyAndNearbyList.add(historyTitle);
        }

        //添加历史预约
        List<HashMap<String, Object>> dsList = new ArrayList<>();
        List<String> siteIds = new ArrayList<>();
        // Only the first four records are read, and a site already shown is skipped, so repeats
        // shorten the section: records for sites A, A, B, C, D show only A, B and C.
        for (int i = 0; i < (list.size() > 4 ? 4 : list.size()); i++) {
            AppointmentHistory appointmentHistory = list.get(i);
            HashMap<String, Object> data = new HashMap<>();
            data.put("ThisType", HistoryAndNearbyAdapter.VIEW_TYPE_CONTENT);
            data.put("site_id", appointmentHistory.site_id);
            data.put("site_no", appointmentHistory.site_no);
            data.put("site_name", appointmentHistory.site_name);
            data.put("site_address", appointmentHistory.site_address);
            data.put("coordinate", appointmentHistory.coordinate);
            data.put("book_num", appointmentHistory.book_num);
            if (!siteIds.contains(appointmentHistory.site_id)) {
                dsList.add(data);
                siteIds.add(appointmentHistory.site_id);
            }
        }
        historyAndNearbyList.addAll(dsList);

        //加标题
        HashMap<String, Object> nearbyTitle = new HashMap<>();
        nearbyTitle.put("ThisType", HistoryAndNearbyAdapter.VIEW_TYPE_TITLE);
        nearbyTitle.put("title", "附近站点");
        // The nearby title is always present, even when no location is known or no sites come
        // back.
        historyAndNearbyList.add(nearbyTitle);

        // The history and nearby list is shown and the search result panel is kept hidden.
        historyAndNearbyPanel.setVisibility(View.VISIBLE);
        searchResultPanel.setVisibility(View.GONE);

        historyAndNearbyAdapter = new HistoryAndNearbyAdapter(context, historyAndNearbyList);
        // data is the tapped row's map: for a history row it holds the stored site fields, and for
        // a nearby row it holds whatever the server sent.
        historyAndNearbyAdapter.setOnSiteLocationClickListener((position, data) -> {

            RequestParams requestParams = new RequestParams("http://203.0.113.10/app/insertAppointment");
            requestParams.addParameter("user_id", Utils.getUserID(context));
            requestParams.addParameter("site_id", String.valueOf(data.get("site_id")));
            requestParams.addParameter("book_id", book_id);

            RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                @Override
                public void onResult(String result) {
                    HashMap<String, Object> dMap = JSON.getResultMap(result);
                    // Only a response whose code contains "200" saves history and closes; any
                    // other response leaves the screen open with no message.
                    if (String.valueOf(dMap.get("code")).contains("200")) {

                        AppointmentHistory appointmentHistory = new AppointmentHistory();
                        appointmentHistory.site_id = String.valueOf(data.get("site_id"));
                        appointmentHistory.site_no = String.valueOf(data.get("site_no"));
                        appointmentHistory.site_name = String.valueOf(data.get("site_name"));
                        appointmentHistory.site_address = String.valueOf(data.get("site_address"));
                        appointmentHistory.coordinate = String.valueOf(data.get("coordinate"));
                        appointmentHistory.book_num = String.valueOf(data.get("book_num"));
                        // Each new record starts with a count of "1" and is stamped with the
                        // device's local time as year-month-day hours:minutes:seconds.
                        appointmentHistory.count = "1";
                        appointmentHistory.insert_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                        BasicHelper.localDataHelper.insertAppointmentHistory(appointmentHistory);

                        // RESULT_OK tells the caller an appointment now exists for the book.
                        setResult(RESULT_OK);
                        finish();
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

        });

        historyAndNearbyPanel.setAdapter(historyAndNearbyAdapter);

        // Nearby sites are fetched only when a current location is known; otherwise the list ends
        // at the nearby title.
        if (Application.CURRENT_LOCATION != null) {
            RequestParams requestParams = new RequestParams("http://203.0.113.10/app/nearbySite");
            // Sent as "longitude,latitude", longitude first; longitude 10.5 and latitude 20.25
            // become "10.5,20.25".
            requestParams.addParameter("coordinate", Application.CURRENT_LOCATION.getLongitude() + "," + Application.CURRENT_LOCATION.getLatitude());
            RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                @Override
                public void onResult(String result) {
                    HashMap<String, Object> dMap = JSON.getResultMap(result);
                    if (String.valueOf(dMap.get("code")).contains("200")) {
                        List<HashMap<String, Object>> dList = JSON.list(dMap);

                        List<HashMap<String, Object>> aList = new ArrayList<>();
                        for (int i = 0; i < dList.size(); i++) {
                            HashMap<String, Object> aMap = dList.get(i);
                            // Each returned site is tagged as a content row so the adapter draws
                            // it like a history site.
                            aMap.put("ThisType", HistoryAndNearbyAdapter.VIEW_TYPE_CONTENT);
                            aList.add(aMap);
                        }
                        // The sites are appended after the nearby title in the list handed to the
                        // adapter, and the adapter is then told to redraw.
                        historyAndNearbyList.addAll(aList);

                        historyAndNearbyAdapter.notifyDataSetChanged();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the map screen's result is handled here: a cancel keeps this screen open with a
        // short notice, while success passes RESULT_OK on and closes.
        if (requestCode == 230) {
            if (resultCode == RESULT_CANCELED) {
                Snackbar.make(arrBack, "未选择", Snackbar.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
