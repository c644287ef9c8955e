/*
 * Shows a vertical list of book recommendation groups, either the general recommended classes or
 * the books held at one site, chosen by the "currentType" intent extra. onCreate reads the extras,
 * sets up the toolbar and calls init. init wires two site-only buttons, the RecyclerView and
 * pull-to-refresh, then triggers the first load. InitData and InitDataSiteBooks each fetch a list
 * from the server, build a fresh BookSuggestionGridAdapter and route its click callbacks to
 * BookSuggestionActivity or BookDetailActivity. In site mode the buttons fetch the site list and
 * find the entry matching site_id, then either open a map at its coordinates or, after a balance
 * check and a confirmation dialog, post an open-door request.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.BookSuggestionGridAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * currentType and site_id are read once in onCreate, and every later callback in this class
 * (button clicks, refreshes, adapter clicks) relies on those two values.
 */
public class BookSuggestionGridActivity extends BaseActivity {

    Toolbar toolbar;
    /**
     * Used as a clickable button, shown only in site mode; it starts the balance check,
     * confirmation dialog and open-door request chain.
     */
    TextView floatingActionButton;
    /**
     * Used as a clickable button, shown only in site mode; it looks up the site's coordinates and
     * hands them to an external map app.
     */
    TextView floatingActionButtonToHear;
    /**
     * Assigned in onCreate just before init runs, so the layout manager, intents and user-id
     * lookups in init and the callbacks never see it null.
     */
    Context context;
    RecyclerView.LayoutManager layoutManager;
    SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView suggestion;
    /**
     * Replaced by a new instance on every successful load, so a refresh rebuilds the whole list
     * instead of updating the old adapter.
     */
    BookSuggestionGridAdapter bookSuggestionGridAdapter;
    /**
     * Starts as IN_TYPE_NORMAL and is overwritten from the intent in onCreate; only the exact
     * value IN_TYPE_NORMAL selects the general list.
     */
    public int currentType = 1;
    public static final int IN_TYPE_SITE_BOOKS = 0;
    public static final int IN_TYPE_NORMAL = 1;
    /**
     * Required when currentType is IN_TYPE_SITE_BOOKS; it is sent with the site-books request and
     * compared against each site's id when the buttons are clicked.
     */
    String site_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_suggestion_grid);
        // A caller that passes no "currentType" extra gets the general recommendation list.
        currentType = getIntent().getIntExtra("currentType", IN_TYPE_NORMAL);
        site_id = getIntent().getStringExtra("site_id");
        // Site mode cannot work without an id, so the activity closes before any view or request
        // is set up; the return keeps init from running on a finishing activity.
        if (currentType == IN_TYPE_SITE_BOOKS && site_id == null) {
            finish();
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        if (currentType == IN_TYPE_SITE_BOOKS) {
            // String.valueOf turns a missing "siteName" extra into the text "null" rather than
            // passing null to setTitle.
            toolbar.setTitle(String.valueOf(getIntent().getStringExtra("siteName")));
        } else {
            toolbar.setTitle("好书推荐");
        }
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar's own up arrow replaces the layout's separate back button, which is hidden
        // just below; both paths end in finish().
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        findViewById(R.id.button_backward).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come before init(), since init passes context to the LinearLayoutManager and to
        // every listener it creates.
        context = this;
        init();
    }


    private void init() {
        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButtonToHear = findViewById(R.id.floatingActionButtonToHear);
        // Any type other than IN_TYPE_SITE_BOOKS hides both buttons and leaves them without click
        // listeners.
        if (currentType != IN_TYPE_SITE_BOOKS) {
            floatingActionButton.setVisibility(View.GONE);
            floatingActionButtonToHear.setVisibility(View.GONE);
        } else {
            floatingActionButtonToHear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the full site list, not a single site; the matching entry is picked
                    // out on the client by site_id.
                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/zddh");
                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                        @Override
                        public void onResult(String result) {
                            HashMap<String, Object> dMap = JSON.getResultMap(result);
                            // The code is compared as text with contains, so 200 or "200" passes,
                            // while a missing code becomes "null" and falls through silently.
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                List<HashMap<String, Object>> dList = JSON.list(dMap);
                                for (HashMap<String, Object> map : dList) {
                                    // String.valueOf makes a missing site_id read "null", so such
                                    // entries are skipped rather than throwing.
                                    if (String.valueOf(map.get("site_id")).equals(site_id)) {
                                        // The coordinate string is split as longitude first, then
                                        // latitude: "116.40,39.90" gives latitude 39.90 and
                                        // longitude 116.40, the order the URI below expects.
                                        String[] coordinate = String.valueOf(map.get("coordinate")).split(",");
                                        LatLng point = new LatLng(Double.parseDouble(coordinate[1]), Double.parseDouble(coordinate[0]));
                                        // The map URI is only fired when the map app is installed,
                                        // so startActivity is not handed an intent that nothing
                                        // can resolve; otherwise a snackbar asks the user to
                                        // install it.
                                        if (Utils.isPackageInstall(context, "com.baidu.BaiduMap")) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("baidumap://map/geocoder?location=" + point.latitude + "," + point.longitude));
                                            startActivity(intent);
                                        } else {
                                            Snackbar.make(toolbar, "请先安装百度地图", Snackbar.LENGTH_SHORT).show();
                                        }
                                        // Stops at the first matching site; if none matches, the
                                        // click ends with no message.
                                        return;
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }
            });
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same site-list lookup as the map button; only the matched site's row is used
                    // to build the door requests.
                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/zddh");
                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                        @Override
                        public void onResult(String result) {
                            HashMap<String, Object> dMap = JSON.getResultMap(result);
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                List<HashMap<String, Object>> dList = JSON.list(dMap);
                                for (HashMap<String, Object> map : dList) {
                                    // Rows whose site_id differs from this activity's site_id are
                                    // skipped until the first match.
                                    if (!String.valueOf(map.get("site_id")).equals(site_id)) {
                                        continue;
                                    }
                                    // Copied into a final local so the dialog button listeners,
                                    // which run later, can read this site's site_no.
                                    final HashMap<String, Object> siteMap = map;
                                    String[] coordinate = String.valueOf(map.get("coordinate")).split(",");
                                    // This point is computed but not passed on below; only site_no
                                    // from siteMap feeds the open-door request.
                                    LatLng point = new LatLng(Double.parseDouble(coordinate[1]), Double.parseDouble(coordinate[0]));
                                    // A second request, made only after a site match, loads the
                                    // current user's account rows so the balance can be checked
                                    // before any door is opened.
                                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/getUserinfo");
                                    requestParams.addParameter("user_id", Utils.getUserID(context));
                                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                                        @Override
                                        public void onResult(String result) {
                                            HashMap<String, Object> dMap = JSON.getResultMap(result);
                                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                                List<HashMap<String, Object>> dList = JSON.list(dMap);
                                                // An empty result shows an error toast, and the loop
                                                // below then does nothing, so no dialog appears.
                                                if (dList.size() < 1) ToastUtil.showMessage("信息获取异常，无法开柜");
                                                for (HashMap<String, Object> dMap1 : dList) {
                                                    String money = String.valueOf(dMap1.get("money"));
                                                    // The balance must parse as a number; "0.5" gives a
                                                    // toast and moves to the next row, while "3" or "1"
                                                    // goes on to the confirmation dialog.
                                                    if (Double.parseDouble(money) < 1) {
                                                        ToastUtil.showMessage("当前账户余额（" + money + "）不足 1 元，无法开柜！");
                                                        continue;
                                                    }
                                                    // The dialog is held in a final local so both
                                                    // request callbacks can dismiss it in onFinished.
                                                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(BookSuggestionGridActivity.this);
                                                    dialogBuilder
                                                            .withTitle("提示")
                                                            .withMessage("确定开启柜门？")
                                                            .withEffect(Effectstype.Fall)
                                                            .withButton1Text("确定")
                                                            .isCancelableOnTouchOutside(true)
                                                            .setButton1Click(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(final View v) {
                                                                    // The request identifier is the site's site_no with
                                                                    // a fixed suffix appended; the second button's
                                                                    // handler uses a different suffix, so each button
                                                                    // targets a different door.
                                                                    String siteNO = String.valueOf(siteMap.get("site_no")) + "--801201001";
                                                                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/openTheDoorOne");
                                                                    requestParams.addBodyParameter("user_id", Utils.getUserID(context));
                                                                    requestParams.addBodyParameter("site_no", siteNO);
                                                                    // user_id and site_no are sent as body parameters
                                                                    // here, while the earlier user-info lookup sent
                                                                    // user_id with addParameter.
                                                                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                                                                        @Override
                                                                        public void onResult(String result) {
                                                                            HashMap<String, Object> map = JSON.getRestMapData(result);
                                                                            if (String.valueOf(map.get("code")).contains("200")) {
                                                                                // The server's message is shown on the view that was
                                                                                // clicked, whatever code the response carried.
                                                                                Snackbar.make(v, String.valueOf(map.get("message")), Snackbar.LENGTH_SHORT).show();
                                                                            } else {
                                                                                Snackbar.make(v, String.valueOf(map.get("message")), Snackbar.LENGTH_SHORT).show();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFinished() {
                                                                            // Runs after both success and failure, so the dialog
                                                                            // closes once the request ends, provided it is still
                                                                            // showing.
                                                                            if (dialogBuilder.isShowing()) dialogBuilder.dismiss();
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(Callback.CancelledException cex) {

                                                                        }

                                                                        @Override
                                                                        public void onError(Throwable ex, boolean isOnCallback) {
                                                                            // Failures surface only as a toast with the
                                                                            // exception's message; the dialog is still closed by
                                                                            // onFinished.
                                                                            ToastUtil.showMessage(ex.getMessage());
                                                                        }
                                                                    });
                                                                }
                                                            })
                                                            .setButton2Click(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(final View v) {
                                                                    // Same flow as the first button, differing only in
                                                                    // the suffix appended to site_no.
                                                                    String siteNO = String.valueOf(siteMap.get("site_no")) + "--801202001";
                                                                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/openTheDoorOne");
                                                                    requestParams.addBodyParameter("user_id", Utils.getUserID(context));
                                                                    requestParams.addBodyParameter("site_no", siteNO);
                                                                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                                                                        @Override
                                                                        public void onResult(String result) {
                                                                            HashMap<String, Object> map = JSON.getRestMapData(result);
                                                                            if (String.valueOf(map.get("code")).contains("200")) {
                                                                                Snackbar.make(v, String.valueOf(map.get("message")), Snackbar.LENGTH_SHORT).show();
                                                                            } else {
                                                                                Snackbar.make(v, String.valueOf(map.get("message")), Snackbar.LENGTH_SHORT).show();
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFinished() {
                                                                            if (dialogBuilder.isShowing()) dialogBuilder.dismiss();
                                                                        }

                                                                        @Override
                                                                        public void onCancelled(Callback.CancelledException cex) {

                                                                        }

                                                                        @Override
                                                                        public void onError(Throwable ex, boolean isOnCallback) {
                                                                            ToastUtil.showMessage(ex.getMessage());
                                                                        }
                                                                    });
                                                                }
                                                            })
                                                            .show();
                                                    // Only the first row with enough balance opens a
                                                    // dialog; later rows are ignored, so one click never
                                                    // stacks several dialogs.
                                                    break;
                                                }
                                            }else{
                                                // A non-success user-info response shows the
                                                // server's message as a toast, and no dialog is
                                                // built.
                                                ToastUtil.showMessage(String.valueOf(dMap.get("message")));
                                            }
                                        }

                                        @Override
                                        public void onFinished() {

                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException cex) {

                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {

                                        }
                                    });
                                    // Ends the site loop after the first match, so at most one
                                    // user-info request is sent per click.
                                    return;
                                }
                            }
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }
            });
        }
        // This part runs in both modes, after the mode-specific button setup above.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        suggestion = findViewById(R.id.suggestion);
        // A vertical, non-reversed linear list; each row is one recommendation group laid out by
        // the adapter.
        layoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL, false);
        suggestion.setLayoutManager(layoutManager);

        List<HashMap<String, Object>> list = new ArrayList<>();
        String[] its = {"总排行榜", "点击排行榜", "评分排行榜", "阅读排行榜"};

        for (String s : its) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("title", s);
            List<HashMap<String, Object>> subList = new ArrayList<>();
            HashMap<String, Object> subData = new HashMap<>();
            subData.put("title", "这是书名");
            subData.put("writer", "这是作者");
            subList.add(subData);
            subData = new HashMap<>();
            subData.put("title", "这是书名");
            subData.put("writer", "这是作者");
            subList.add(subData);
            subData = new HashMap<>();
            subData.put("title", "这是书名");
            subData.put("writer", "这是作者");
            subList.add(subData);
            subData = new HashMap<>();
            subData.put("title", "这是书名");
            subData.put("writer", "这是作者");
            subList.add(subData);
            data.put("subList", subList);
            list.add(data);
        }
        // Pull-to-refresh repeats the same load as the first open, picked by currentType; each
        // load ends by clearing the spinner in onFinished.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only IN_TYPE_NORMAL goes to InitData; every other value, not just
                // IN_TYPE_SITE_BOOKS, loads the site books.
                if (currentType == IN_TYPE_NORMAL)
                    InitData();
                else {
                    InitDataSiteBooks();
                }
            }
        });
        // Initial load on creation; it shows the refresh spinner itself, so the user sees progress
        // without pulling.
        if (currentType == IN_TYPE_NORMAL)
            InitData();
        else {
            InitDataSiteBooks();
        }
    }


    /**
     * Loads the general recommendation classes and binds them, each class carrying its own book
     * list for the adapter to show.
     */
    private void InitData() {
        // Turns the spinner on only for the first, programmatic load; on a user pull it is already
        // spinning.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/goodBookClass");
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                // On success a new adapter built from the returned list replaces any previous one;
                // on failure the current list stays and the server message is shown.
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    List<HashMap<String, Object>> dList = JSON.list(dMap);
                    bookSuggestionGridAdapter = new BookSuggestionGridAdapter(context, dList);
                    bookSuggestionGridAdapter.setOnMoreClickListener(new BookSuggestionGridAdapter.OnMoreClickListener() {
                        @Override
                        public void onMoreClick(int position, String recommendclass_id, List<HashMap<String, Object>> bookList, String className) {
                            Intent intent = new Intent(context, BookSuggestionActivity.class);
                            // Tells BookSuggestionActivity it was opened from a recommendation
                            // class; the class's book list travels serialized in the bundle along
                            // with its name and id.
                            intent.putExtra("inType", "suggestion");
                            Bundle bundle = new Bundle();
                            // The cast requires the list passed in by the adapter to be
                            // Serializable at runtime.
                            bundle.putSerializable("bookList", (Serializable) bookList);
                            bundle.putString("className", className);
                            intent.putExtras(bundle);
                            intent.putExtra("recommendclass_id", recommendclass_id);
                            startActivity(intent);
                        }

                        @Override
                        public void onErrorSnackBarShow(int position, CharSequence errorMsg) {
                            Snackbar.make(toolbar, errorMsg, Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuggestionBookClick(int position, int subPosition, String book_id) {
                            // Any single book tap opens its detail page by book_id, the same in
                            // both modes.
                            Intent intent = new Intent(context, BookDetailActivity.class);
                            intent.putExtra("book_id", book_id);
                            startActivity(intent);
                        }
                    });
                    // Attaching the adapter is what makes the newly loaded data visible; until
                    // then the list shows the previous result or stays empty.
                    suggestion.setAdapter(bookSuggestionGridAdapter);
                } else {
                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // Clears the spinner after success or failure alike, so a failed load does not
                // leave it spinning.
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Loads the books of the site given by site_id and binds them with the adapter's site-books
     * mode.
     */
    private void InitDataSiteBooks() {
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/siteBook");
        // site_id is not null here, since onCreate finishes the activity in site mode without it.
        requestParams.addParameter("site_id", site_id);
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    // Held final so onMoreClick can look up the class name by the clicked row's
                    // position in this same list.
                    final List<HashMap<String, Object>> dList = JSON.list(dMap);
                    // The extra IN_TYPE_SITE_BOOKS argument tells the adapter which layout mode to
                    // use for site data.
                    bookSuggestionGridAdapter = new BookSuggestionGridAdapter(context, dList, IN_TYPE_SITE_BOOKS);
                    bookSuggestionGridAdapter.setOnMoreClickListener(new BookSuggestionGridAdapter.OnMoreClickListener() {
                        @Override
                        public void onMoreClick(int position, String recommendclass_id, List<HashMap<String, Object>> bookList, String className) {
                            Intent intent = new Intent(context, BookSuggestionActivity.class);
                            // Site mode opens BookSuggestionActivity with "list" and passes the
                            // adapter's id as "bookclass_id" instead of "recommendclass_id".
                            intent.putExtra("inType", "list");
                            intent.putExtra("bookclass_id", recommendclass_id);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bookList", (Serializable) bookList);
                            intent.putExtras(bundle);
                            // The title comes from this list's "class_name" at the clicked
                            // position, not from the className argument the adapter supplies.
                            intent.putExtra("className", String.valueOf(dList.get(position).get("class_name")));
                            startActivity(intent);
                        }

                        @Override
                        public void onErrorSnackBarShow(int position, CharSequence ErrorMsg) {
                            Snackbar.make(toolbar, ErrorMsg, Snackbar.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuggestionBookClick(int position, int subPosition, String book_id) {
                            Intent intent = new Intent(context, BookDetailActivity.class);
                            intent.putExtra("book_id", book_id);
                            startActivity(intent);
                        }
                    });
                    suggestion.setAdapter(bookSuggestionGridAdapter);
                } else {
                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                // As in InitData, the spinner is cleared whether the request succeeded or failed.
                if (swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
}
