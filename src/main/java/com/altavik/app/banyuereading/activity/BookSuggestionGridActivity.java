/*
 * Lists book recommendations in a vertical list. It shows either the general recommendation
 * categories or the book classes held at one site, chosen by the "currentType" intent extra.
 * initParams reads the extras, so it must run before initView and initData, which both branch on
 * currentType. initView creates the refresh layout that both loaders use. Each loader posts to the
 * server, builds a fresh adapter from the returned list, and opens BookSuggestionActivity with the
 * tapped row's ids. In site mode the title bar offers map navigation to the site, and a floating
 * button sends an open-door request after confirmation.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.BookSuggestionGridAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.LocationUtils;
import com.altavik.app.banyuereading.tools.OpenDoorDialog;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class BookSuggestionGridActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView suggestion;
    private BookSuggestionGridAdapter bookSuggestionGridAdapter;
    private ProgressDialog pd;

    private TextView floatingActionButton;

    /**
     * Values of currentType. Only IN_TYPE_NORMAL loads the general categories; init and the
     * refresh listener treat every other value as site mode.
     */
    public static final int IN_TYPE_SITE_BOOKS = 0;
    public static final int IN_TYPE_NORMAL = 1;

    /**
     * Defaults to IN_TYPE_NORMAL, which is also the value used when the intent carries no
     * "currentType" extra.
     */
    public int currentType = IN_TYPE_NORMAL;
    /**
     * The site fields are replaced in initParams by intent extras, and getStringExtra returns null
     * for any extra that is missing.
     */
    private String site_id = "";
    private String site_no = "";
    /**
     * Compared with "A" in clickOpenDoor to pick the suffix appended to site_no.
     */
    private String site_type = "";
    /**
     * Expected as "longitude,latitude", because the navigation handler splits it on the comma and
     * reads the two parts in that order.
     */
    private String coordinate = "";

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_book_suggestion_grid);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText("好书推荐");

        currentType = getIntent().getIntExtra("currentType", IN_TYPE_NORMAL);

        site_id = getIntent().getStringExtra("site_id");

        site_no = getIntent().getStringExtra("site_no");
        site_type = getIntent().getStringExtra("site_type");
        coordinate = getIntent().getStringExtra("coordinate");

        // Site mode needs a site id. The title becomes the "siteName" extra, and the right-hand
        // title action becomes a navigation link.
        if (currentType == IN_TYPE_SITE_BOOKS) {
            if (site_id == null || site_id.equals("")) {
                finish();
            }
            final String siteName = getIntent().getStringExtra("siteName");
            // Concatenating with "" turns a missing siteName into the text "null" rather than
            // passing null to setText.
            titleBar.setText(siteName + "");

            final TextView titleMore = findViewById(R.id.text_more);
            titleMore.setVisibility(View.VISIBLE);
            titleMore.setText("导航");
            titleMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored string puts longitude first, so index 1 becomes the latitude:
                    // "116.40,39.90" gives LatLng(39.90, 116.40).
                    String[] getSiteCoordinate = coordinate.split(",");
                    LatLng point = new LatLng(Double.parseDouble(getSiteCoordinate[1]), Double.parseDouble(getSiteCoordinate[0]));

                    //检查是否安装百度地图应用
                    if (Utils.isPackageInstall(BookSuggestionGridActivity.this, "com.baidu.BaiduMap")) {
                        // Opens the installed map app through its URI scheme at the site's point,
                        // written as latitude then longitude.
                        Intent naviIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("baidumap://" + "map/geocoder?location=" + point.latitude + "," + point.longitude));
                        BookSuggestionGridActivity.this.startActivity(naviIntent);

                    } else {
                        showToast("请先安装百度地图");
                    }
                }
            });
        }
    }

    @Override
    public void initView() {
        // The open-door button is shown only in site mode, and the listen button is hidden in
        // every mode.
        floatingActionButton = findViewById(R.id.floatingActionButton);
        findViewById(R.id.floatingActionButtonToHear).setVisibility(View.GONE);
        if (currentType != IN_TYPE_SITE_BOOKS) {
            floatingActionButton.setVisibility(View.GONE);
        } else {
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a confirm callback sends the open-door request and dismisses the
                    // dialog.
                    final OpenDoorDialog dg = new OpenDoorDialog(BookSuggestionGridActivity.this, R.style.dialog, new OpenDoorDialog.OnCloseListener() {
                        @Override
                        public void onClick(OpenDoorDialog dialog, boolean confirm) {
                            if (confirm) {
                                clickOpenDoor();
                                dialog.dismiss();
                            }
                        }
                    });
                    dg.setCancelable(true);
                    dg.show();

                }
            });
        }

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        suggestion = findViewById(R.id.suggestion);

        // Single-column vertical list of rows.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        suggestion.setLayoutManager(layoutManager);

        // Pull-to-refresh repeats the same loader that initData chose, which reloads the whole
        // list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (currentType == IN_TYPE_NORMAL) {
                    getData();
                } else {
                    InitDataSiteBooks();
                }
            }
        });
    }

    @Override
    public void initData() {
        init();
    }

    /**
     * Chooses the loader by mode. It is called from initData, after initView has created the
     * refresh layout and list it touches.
     */
    private void init() {
        if (currentType == IN_TYPE_NORMAL) {
            getData();
        } else {
            InitDataSiteBooks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location client is shared static state and may not exist yet. When it is present, it
        // is restarted each time this screen returns to the foreground.
        if (LocationUtils.locationClient != null) {
            LocationUtils.locationClient.start();
        }
    }

    /**
     * Sends the open-door request for the current site with the user's id and the last known
     * device location. A progress dialog stays up until the server answers.
     */
    private void clickOpenDoor() {
        String s = "";
        // Site type "A" selects the first suffix and any other value selects the second. The
        // suffix follows "--", so site "S1" of type "A" is sent as "S1--801201001".
        if (site_type.equals("A")) {
            s = "801201001";
        } else {
            s = "801202001";
        }
        pd = ProgressDialog.show(this, null, "开启中...");
        // The coordinate parameter is sent longitude first, the same order as the site coordinate
        // string.
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/openTheDoor")
                .addParams("user_id", Utils.getUserID(BookSuggestionGridActivity.this))
                .addParams("site_no", site_no + "--" + s)
                .addParams("coordinate", Application.CURRENT_LOCATION.getLongitude() + "," + Application.CURRENT_LOCATION.getLatitude())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network failure the dialog is closed and no message is shown.
                        pd.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> map = JSON.getRestMapData(response);
                        // The outcome is decided by a substring test on the code, and the server's
                        // message is shown in both cases.
                        String code = String.valueOf(map.get("code"));
                        String message = String.valueOf(map.get("message"));
                        if (code.contains("200")) {
                            showToast("开启成功：" + message);
                        } else {
                            showToast("开启失败：" + message);
                        }
                        pd.cancel();
                    }
                });
    }

    /**
     * Loads the general recommendation categories. The spinner is switched on only when it is not
     * already running, because a pull gesture has already started it.
     */
    private void getData() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/goodBookClass")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Failure only stops the spinner, and any adapter already set stays in
                        // place.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            // Kept final so the click listener can read the tapped row by
                            // position.
                            final List<HashMap<String, Object>> dList = JSON.list(dMap);
                            // Every successful load creates a new adapter that replaces the old
                            // one, rather than updating it.
                            bookSuggestionGridAdapter = new BookSuggestionGridAdapter(BookSuggestionGridActivity.this, dList, IN_TYPE_NORMAL);
                            bookSuggestionGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(BookSuggestionGridActivity.this, BookSuggestionActivity.class);
                                    // The target screen gets the suggestion entry type plus the
                                    // row's class name and recommendclass_id. String.valueOf turns
                                    // a missing key into "null".
                                    intent.putExtra("inType", BookSuggestionActivity.IN_TYPE_SUGGESTION);
                                    intent.putExtra("className", String.valueOf(dList.get(position).get("class_name")));
                                    intent.putExtra("recommendclass_id", String.valueOf(dList.get(position).get("recommendclass_id")));
                                    startActivity(intent);
                                }
                            });
                            suggestion.setAdapter(bookSuggestionGridAdapter);
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }

                        // Reached on success and failure alike, so the spinner always stops once a
                        // response arrives.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Loads the book classes held at the site in site_id, using the same spinner, adapter and
     * click steps as getData.
     */
    private void InitDataSiteBooks() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/siteBook")
                .addParams("site_id", site_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            final List<HashMap<String, Object>> dList = JSON.list(dMap);
                            bookSuggestionGridAdapter = new BookSuggestionGridAdapter(BookSuggestionGridActivity.this, dList, IN_TYPE_SITE_BOOKS);
                            bookSuggestionGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    Intent intent = new Intent(BookSuggestionGridActivity.this, BookSuggestionActivity.class);
                                    // Site rows pass the site-list entry type with bookclass_id,
                                    // site_id and class_name instead of a recommendation id.
                                    intent.putExtra("inType", BookSuggestionActivity.IN_TYPE_SITE_LIST);
                                    intent.putExtra("bookclass_id", String.valueOf(dList.get(position).get("bookclass_id")));
                                    intent.putExtra("site_id", String.valueOf(dList.get(position).get("site_id")));
                                    intent.putExtra("className", String.valueOf(dList.get(position).get("class_name")));
                                    startActivity(intent);
                                }
                            });
                            suggestion.setAdapter(bookSuggestionGridAdapter);
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }

                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }
}
