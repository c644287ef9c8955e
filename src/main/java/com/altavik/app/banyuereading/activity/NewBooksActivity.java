/*
 * Lists newly shelved books in a paged, pull-to-refresh list with an image banner inflated as the
 * list's header. getData pages through the newBookList endpoint using the PAGE_NUM cursor,
 * appending each page to the adapter and ending load-more when a page comes back short.
 * getBannerData fetches the banner entries and hands the row maps themselves to the banner for
 * display. init runs both requests, while refresh calls getData alone after resetting to page 1.
 * Each banner image loads its piclink through Glide and, when the entry has a newsinfo_id, opens a
 * web view on tap.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.NewBooksAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class NewBooksActivity extends BaseActivity{
    private Banner banner;
    private RecyclerView books;

    private RecyclerView.LayoutManager layoutManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    private NewBooksAdapter adapter;

    /**
     * Page cursor shared by the refresh and load-more listeners and rolled back by getData's error
     * path.
     */
    private int                 PAGE_NUM      = 1;
    private int                 PAGE_SIZE     = 10;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_new_book);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.text_title)).setText("新书上架");
    }

    @Override
    public void initView() {
        // The header is inflated without a parent and later attached to the adapter, so banner is
        // looked up inside headerView rather than in the activity layout.
        View headerView = View.inflate(this, R.layout.activity_new_book_header,null);
        banner = headerView.findViewById(R.id.banner);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        books = findViewById(R.id.books);

        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        books.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 1 and clears the rows, then fetches only the list; the
                // banner from the earlier load stays on screen.
                PAGE_NUM = 1;
                adapter.setNewData(null);
                getData();
            }
        });

        adapter = new NewBooksAdapter(this,null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more goes through init, so it fetches the next list page and also sends the
                // banner request again.
                PAGE_NUM++;
                init();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent =  new Intent(NewBooksActivity.this,BookDetailActivity.class);
                List<HashMap<String,Object>> dList = adapter.getData();
                HashMap<String,Object> ds = dList.get(position);
                intent.putExtra("book_name",String.valueOf(ds.get("book_name")));
                intent.putExtra("isbn",String.valueOf(ds.get("isbn")));
                startActivity(intent);
            }
        });
        // The banner sits in the adapter's header, so it scrolls together with the book rows.
        adapter.addHeaderView(headerView);
        bindAdapter(books,adapter);
    }

    @Override
    public void initData() {
        init();
    }

    /**
     * The two requests run independently, and their callbacks may complete in either order.
     */
    private void init(){
        getData();
        getBannerData();
    }
    private void getData(){
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils.post().url("http://203.0.113.10/app/newBookList")
                .addParams("pageNum", PAGE_NUM+"")
                .addParams("pageSize", PAGE_SIZE+"").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed load-more steps the cursor back so the same page is asked for next
                // time; failing on page 2 resets PAGE_NUM to 1.
                if (PAGE_NUM > 1) {
                    PAGE_NUM--;
                    adapter.loadMoreFail();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> map = JSON.getResultMap(response);
                // On a code containing "200", the rows are appended and the page length decides
                // whether paging continues.
                if(map.get("code").toString().contains("200")){
                    List<HashMap<String,Object>> dList = JSON.list(map);
                    adapter.addData(dList);
                    // With PAGE_SIZE 10, a page of 4 books marks the list complete, while a page
                    // of 10 leaves load-more open.
                    if(dList.size() < PAGE_SIZE){
                        adapter.loadMoreEnd();
                    }
                    else {
                        adapter.loadMoreComplete();
                    }
                }
                else {
                    showToast("请求错误："+String.valueOf(map.get("message")));
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

            }
        });
    }
    public void getBannerData() {
        OkHttpUtils.post().url("http://203.0.113.10/app/getBanner")
                .addParams("type", "xssj").build().execute(new StringCallback() {
            // A failed banner request shows nothing, and the banner keeps whatever it displayed
            // before.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String,Object> dMap = JSON.getResultMap(response);
                if(String.valueOf(dMap.get("code")).contains("200")){
                    List<HashMap<String,Object>> dList = JSON.list(dMap);
                    // Each row map is passed as an image path; GlideImageLoader casts it back to a
                    // map, so this loader and this data shape belong together.
                    banner.setImageLoader(new GlideImageLoader());
                    banner.setImages(dList);
                    banner.start();
                }
                else {
                    showToast("Banner数据异常："+String.valueOf(dMap.get("message")));
                }
            }
        });
    }
    /**
     * Banner image loader that receives a whole banner row map rather than a URL, reading piclink
     * for the image and newsinfo_id for the tap target.
     */
    public class GlideImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // FIT_XY stretches each image to fill the banner slot regardless of its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            final HashMap<String,Object> map = (HashMap<String,Object>)path;
            Glide.with(context)
                    .load(String.valueOf(map.get("piclink")))
                    .error(R.drawable.moren2)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewBooksActivity.this, WebViewActivity.class);
                    // Entries without a newsinfo_id build an intent on tap but start nothing.
                    if(map.get("newsinfo_id") != null){
                        intent.putExtra("url", "http://203.0.113.10/app/show?newsinfo_id="+ String.valueOf(map.get("newsinfo_id")));
                        startActivity(intent);
                    }

                }
            });
        }
    }
}
