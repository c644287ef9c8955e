/*
 * Shows one book's details together with the sites that hold it. onCreate reads book_id from the
 * launching intent and closes at once without one; otherwise it sets up the toolbar and calls
 * init, which wires the refresh gesture and triggers InitData. InitData posts book_id, and for
 * each entry in the reply it fills the header views from its bookDetail part and builds a
 * LocationDetailAdapter from its bookSite part. The adapter's callbacks either open a Baidu Map
 * geocoder view at a site's coordinates or open BookSuggestionGridActivity listing that site's
 * books.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.LocationDetailAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class LocationDetailsActivity extends BaseActivity {
    Toolbar toolbar;
    RecyclerView.LayoutManager layoutManager;
    private RecyclerView location;
    Context context;
    /**
     * Set once in onCreate and read by every InitData call, including refreshes.
     */
    String book_id = null;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);
        book_id = getIntent().getStringExtra("book_id");
        if (book_id == null)
        {
            finish();
            // finish() does not end onCreate, so the return is needed; without it the toolbar
            // setup and the request would run with a null book_id.
            return;
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("详细位置");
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
        location = findViewById(R.id.locations);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);

        location.setLayoutManager(layoutManager);
        List<HashMap<String, Object>> list = new ArrayList<>();
        String[] its = new String[]{"光谷广场1号柜", "古田路2号柜", "翠微路2号柜", "光谷广场1号柜", "古田路2号柜", "翠微路2号柜"};
        for (String s : its) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("name", s);
            data.put("location", "武汉市珞喻路光谷广场");
            list.add(data);
        }
        // A swipe reloads the same book through InitData.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                InitData();
            }
        });
        InitData();

    }

    private void InitData() {
        if (!swipeRefreshLayout.isRefreshing())
        {
            // A swipe has already started the spinner, so it is switched on here only for the
            // initial load.
            swipeRefreshLayout.setRefreshing(true);
        }
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/bookDetail");
        requestParams.addParameter("book_id", book_id);
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> dMap = JSON.getResultMap(result);
                List<HashMap<String, Object>> posts = JSON.list(dMap);
                // Each entry rewrites the same header views and replaces the adapter, so with
                // several entries the last one is what stays shown; with no entries the header and
                // list are left unchanged.
                for (HashMap<String, Object> mp: posts){
                    // The bookDetail and bookSite values come out of the entry as objects and are
                    // turned back into strings with String.valueOf before being parsed again.
                    HashMap<String, Object> bookDetail= JSON.getResultMap(String.valueOf(mp.get("bookDetail")));
                    Utils.SetText((TextView) findViewById(R.id.bookName),String.valueOf(bookDetail.get("book_name")));
                    Utils.SetText((TextView) findViewById(R.id.author),"作者："+ bookDetail.get("zzxx"));
                    Utils.SetText((TextView) findViewById(R.id.contentLess),"内容简介："+bookDetail.get("nrjj"));
                    // The image path is appended to the server root; if loading fails, Glide shows
                    // R.drawable.moren instead.
                    Glide.with(context)
                            .load("http://203.0.113.10/" + bookDetail.get("imgpath"))
                            .error(R.drawable.moren)
                            .into((ImageView) findViewById(R.id.book));
                    List<HashMap<String, Object>> locaList =JSON.getResultList(String.valueOf(mp.get("bookSite")));
                    LocationDetailAdapter locationDetailAdapter =new LocationDetailAdapter(context,locaList);
                    locationDetailAdapter.setOnLocationMapClickListener(new LocationDetailAdapter.OnLocationMapClickListener() {
                        @Override
                        public void onLocationMapClick(int position, LatLng latLng) {
                            // The baidumap: URI is only sent when the Baidu Map package is
                            // installed; without any app to handle it, startActivity would throw
                            // ActivityNotFoundException, so a snackbar is shown instead.
                            if (Utils.isPackageInstall(context,"com.baidu.BaiduMap"))
                            {
                                // Latitude comes first, then longitude, joined by a comma; a site
                                // at 30.5, 114.4 gives location=30.5,114.4.
                                Intent naviIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("baidumap://map/geocoder?location="+latLng.latitude+","+latLng.longitude));
                                startActivity(naviIntent);
                            }else {
                                Snackbar.make(toolbar, "请先安装百度地图", Snackbar.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onToHearClick(int position, LatLng latLng) {
                            // Does exactly what the map click above does.
                            if (Utils.isPackageInstall(context,"com.baidu.BaiduMap"))
                            {
                                Intent naviIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("baidumap://map/geocoder?location="+latLng.latitude+","+latLng.longitude));
                                startActivity(naviIntent);
                            }else {
                                Snackbar.make(toolbar, "请先安装百度地图", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onGoSiteClick(int position, String site_id, String site_name) {
                            Intent intent=new Intent(LocationDetailsActivity.this,BookSuggestionGridActivity.class);
                            intent.putExtra("siteName",site_name);
                            intent.putExtra("site_id",site_id);
                            // The site id and name travel with the IN_TYPE_SITE_BOOKS constant as
                            // currentType, which the grid activity receives as its mode.
                            intent.putExtra("currentType",BookSuggestionGridActivity.IN_TYPE_SITE_BOOKS);
                            startActivity(intent);
                        }
                    });
                    location.setAdapter(locationDetailAdapter);
                }
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                // Stops the spinner started either by InitData or by the swipe.
                if (swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
    }
