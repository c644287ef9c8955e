/*
 * Shows one book's details and the sites that hold it, using the book_name and isbn passed in the
 * starting intent. Each entry of the server result carries two nested JSON strings, bookDetail and
 * bookSite. bookDetail fills the header views and cover image. bookSite builds a fresh site list
 * adapter on each load. openSiteRows attaches the row actions: a row tap opens that site's book
 * grid, and the row's child view opens the map app at the site's coordinate.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.LocationDetailAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class LocationDetailsActivity extends BaseActivity {


    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView location;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Both come from intent extras; isbn is not checked and may be null.
     */
    private String book_name = null;
    private String book_isbn = null;
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_location_details);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("详细位置");
        book_name = getIntent().getStringExtra("book_name");
        book_isbn = getIntent().getStringExtra("isbn");
        // finish() only asks the system to close the activity; it does not return from here, so
        // later code still runs.
        if(book_name == null){
            finish();
        }
    }

    @Override
    public void initView() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        location = findViewById(R.id.locations);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        location.setLayoutManager(layoutManager);
    }

    @Override
    public void initData() {
        init();
    }
    /**
     * The refresh listener is attached before the first fetch; every refresh builds a new adapter
     * instead of appending to the old one.
     */
    private void init(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        getData();
    }

    private void getData(){
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/newBookDetail")
                .addParams("book_name",book_name)
                .addParams("isbn",book_isbn)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String,Object>dMap= JSON.getResultMap(response);
                        List<HashMap<String,Object>>dList = JSON.list(dMap);
                        // If the result holds several entries, each one overwrites the header
                        // views and rebinds the list, so the last entry is what stays on screen.
                        for(HashMap<String,Object>mp: dList){
                            // bookDetail and bookSite are nested JSON text, so each needs its own
                            // parse after the outer result.
                            HashMap<String,Object>bookDetail = JSON.getResultMap(String.valueOf(mp.get("bookDetail")));
                            Utils.SetText(findViewById(R.id.bookName),String.valueOf(bookDetail.get("book_name")));
                            Utils.SetText(findViewById(R.id.author),"作者："+bookDetail.get("zzxx"));
                            Utils.SetText(findViewById(R.id.contentLess),"内容简介："+bookDetail.get("nrjj"));
                            Glide
                                    .with(LocationDetailsActivity.this)
                                    .load("http://203.0.113.1/"+bookDetail.get("imgpath"))
                                    .error(R.drawable.moren2)//加载错误图
                                    .into((ImageView) findViewById(R.id.book));

                            final List<HashMap<String,Object>>bookSite = JSON.getResultList(String.valueOf(mp.get("bookSite")));
                            LocationDetailAdapter locationDetailAdapter = new LocationDetailAdapter(LocationDetailsActivity.this,bookSite);
                            openSiteRows(LocationDetailsActivity.this, locationDetailAdapter, bookSite);
                            bindAdapter(location,locationDetailAdapter);
                        }
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /** 站点行：点击进入站点书柜，地图按钮用百度地图导航（本页与搜索页共用） */
    static void openSiteRows(final BaseActivity activity, LocationDetailAdapter adapter, final List<HashMap<String,Object>> sites) {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the site's book grid in site-books mode; every site field is passed as
                // text, and a missing field arrives as "null".
                Intent intent = new Intent(activity,BookSuggestionGridActivity.class);
                intent.putExtra("siteName",String.valueOf(sites.get(position).get("site_name")));
                intent.putExtra("site_id",String.valueOf(sites.get(position).get("site_id")));
                intent.putExtra("coordinate",String.valueOf(sites.get(position).get("coordinate")));
                intent.putExtra("site_no",String.valueOf(sites.get(position).get("site_no")));
                intent.putExtra("site_type",String.valueOf(sites.get(position).get("site_type")));
                intent.putExtra("currentType",BookSuggestionGridActivity.IN_TYPE_SITE_BOOKS);
                activity.startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The map intent is only sent when that package is installed; otherwise a toast
                // asks the user to install it.
                if(Utils.isPackageInstall(activity, "com.baidu.BaiduMap")){
                    // The stored coordinate is split on the comma and its two parts are sent in
                    // reverse order: "x,y" becomes location=y,x.
                    String[]coordinate = String.valueOf(sites.get(position).get("coordinate")).split(",");
                    Intent naviIntent = new Intent(
                            Intent.ACTION_VIEW,
                            android.net.Uri.parse("baidumap://map/geocoder?location="+coordinate[1]+","+coordinate[0]));
                    activity.startActivity(naviIntent);
                }else {
                    Toast.makeText(activity, "请先安装百度地图", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
