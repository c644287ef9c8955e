/*
 * Shows the current user's loan records as a paged list with two tabs, jieyue and guihuan, sent to
 * the server as type 0 and 1. Pull-to-refresh, load-more and tab taps all run through getData.
 * They share PAGE_NUM, choose and the pending request call. Refresh and tab changes reset to page
 * 1 and empty the adapter. Load-more bumps the page, and a failed load-more steps it back. A short
 * page marks the end of the list. Each new request cancels the one before.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.LoaningRecordAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class LoaningRecordActivity extends BaseActivity implements View.OnClickListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView records;
    private RecyclerView.LayoutManager layoutManager;
    private LoaningRecordAdapter adapter;
    private TextView jieyue;
    private TextView guihuan;
    /**
     * Holds only the most recent page returned by the server, not the whole list shown in the
     * adapter.
     */
    private List<HashMap<String,Object>> dList;
    /**
     * Pages are numbered from 1; PAGE_SIZE also decides when the list has ended.
     */
    private int PAGE_NUM = 1;
    private int PAGE_SIZE = 10;
    /**
     * Current tab: 0 for jieyue and 1 for guihuan. Refresh and load-more reuse it, so they stay on
     * the tab the user chose.
     */
    private int choose = 0;
    /**
     * Handle of the latest request, kept so the next getData can cancel it.
     */
    private RequestCall call;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_loaning_record);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("借阅记录");
    }

    @Override
    public void initView() {
        jieyue = findViewById(R.id.jieyue);
        guihuan = findViewById(R.id.guihuan);
        jieyue.setOnClickListener(this);
        guihuan.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        records = findViewById(R.id.records);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        records.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh starts over at page 1 and empties the list first, so addData in
                // onResponse does not append duplicates.
                PAGE_NUM = 1;
                adapter.setNewData(null);
                getData(choose+"");
            }
        });
         adapter = new LoaningRecordAdapter(this, null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request; onError lowers it again so the next
                // attempt asks for the same page.
                PAGE_NUM++;
                getData(choose+"");
            }
        });
        bindAdapter(records, adapter);
    }

    @Override
    public void initData() {
        getData(choose+"");
    }
    private void getData(String type){
        // The spinner is shown for every fetch, including load-more, and both callbacks turn it
        // off.
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        if(call != null){
            call.cancel();  // the answer of the other tab or of an earlier list no longer belongs to this one
        }
        call = OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/rentLog")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("type",type)
                .addParams("pageNum", PAGE_NUM +"")
                .addParams("pageSize",PAGE_SIZE+"")
                .build();
        call.execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only pages above 1 are rolled back: a failed page 3 resets PAGE_NUM to 2
                        // so the next load-more asks for 3 again, while a failed first page stays
                        // at 1.
                        if(PAGE_NUM > 1){
                            PAGE_NUM--;
                            adapter.loadMoreFail();
                        }
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String,Object>dMap = JSON.getResultMap(response);
                        // A response counts as success when its code text contains "200".
                        if(String.valueOf(dMap.get("code")).contains("200")){
                            dList = JSON.list(dMap);
                            adapter.addData(dList);
                            // A page shorter than PAGE_SIZE means nothing follows: 7 rows gives
                            // loadMoreEnd. Exactly 10 rows keeps load-more open, and the next
                            // request may come back empty and end it then.
                            if(dList.size()<PAGE_SIZE){
                                adapter.loadMoreEnd();
                            }else {
                                adapter.loadMoreComplete();
                            }
                        }else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        if(swipeRefreshLayout.isRefreshing()){
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Switching tabs resets to page 1, empties the list and recolours the labels (0xff6a71ba
        // for the chosen tab, 0xff666666 for the other). It then fetches that type; getData
        // cancels any older request so its rows cannot land in the new tab.
        switch (v.getId()){
            case R.id.guihuan:
                choose = 1;
                PAGE_NUM = 1;
                if (dList != null) {
                    dList.clear();
                }
                adapter.setNewData(null);
                jieyue.setTextColor(0xff666666);
                guihuan.setTextColor(0xff6a71ba);
                getData("1");
                break;
            case R.id.jieyue:
                choose = 0;
                PAGE_NUM = 1;
                if (dList != null) {
                    dList.clear();
                }
                adapter.setNewData(null);
                jieyue.setTextColor(0xff6a71ba);
                guihuan.setTextColor(0xff666666);
                getData("0");
                break;
        }
    }
}
