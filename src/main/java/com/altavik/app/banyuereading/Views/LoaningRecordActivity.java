/*
 * Shows the current user's loan or return records in a pull-to-refresh list. onCreate sets up the
 * toolbar and calls init, which wires the two tab labels and the refresh gesture and then loads
 * type 0. InitData posts user_id and a type to the server; when the reply code contains "200" it
 * caches the rows in dList and sets a fresh adapter, otherwise it shows the reply message. Tapping
 * a tab stores the choice in choose, asks handler to filter the cached dList by rent_state for an
 * immediate view, then fetches that type again. The refresh gesture re-fetches whichever type
 * choose holds at that moment.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.RecyclerAdapter.LoaningRecordAdapter;
import com.altavik.app.banyuereading.tools.ScreenCustomerPopup;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class LoaningRecordActivity extends BaseActivity implements View.OnClickListener{
    Toolbar toolbar;
    TextView jieyue,guihuan;
    private RecyclerView records;
    RecyclerView.LayoutManager layoutManager;
    List<HashMap<String, Object>> dList;
    LoaningRecordAdapter loaningRecordAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    ScreenCustomerPopup popup;
    Context context;
    /**
     * Selected tab, 0 or 1, used both as the request type and as the handler message code; it
     * starts at 0, so the first load and any refresh use type 0 until the other tab is tapped.
     */
    int choose = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loaning_record);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("借阅记录");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getDrawerToggleDelegate().getThemeUpIndicator());
        // The layout's own back button is hidden because the toolbar navigation icon already
        // finishes the activity.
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

    private void init()
    {
        jieyue=findViewById(R.id.jieyue);
        guihuan=findViewById(R.id.guihuan);
        jieyue.setOnClickListener(this);
        guihuan.setOnClickListener(this);
        swipeRefreshLayout=findViewById(R.id.swipeRefreshLayout) ;
        records =findViewById(R.id.records);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false);
        records.setLayoutManager(layoutManager);

        // The lambda reads choose when the swipe happens, not when it is registered, so a refresh
        // after tapping guihuan reloads type "1"; choose+"" turns the int into "0" or "1".
        swipeRefreshLayout.setOnRefreshListener(() -> InitData(choose+""));
        InitData(choose+"");
    }
    private void InitData(String type)
    {

//            类型（0：借阅；1：归还）
        if(!swipeRefreshLayout.isRefreshing())
        {
            // A swipe has already switched the spinner on, so it is only started here for loads
            // begun from code, such as the initial load or a tab tap.
            swipeRefreshLayout.setRefreshing(true);
        }
        RequestParams requestParams=new RequestParams("http://203.0.113.10/app/rentLog");
        requestParams.addParameter("user_id", Utils.getUserID(context));
        requestParams.addParameter("type",type);
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap= JSON.getResultMap(result);
                // Any code string containing "200" counts as success; anything else, including a
                // missing code that becomes "null", shows the message in a snackbar and leaves the
                // current list in place.
                if(String.valueOf(dMap.get("code")).contains("200"))
                {
                    // dList is replaced whole and becomes the cache that handler filters on the
                    // next tab tap.
                    dList= JSON.list(dMap);
                    loaningRecordAdapter =new LoaningRecordAdapter(context,dList);
                    records.setAdapter(loaningRecordAdapter);
                }else {
                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops the spinner started either by InitData or by the swipe gesture.
                if(swipeRefreshLayout.isRefreshing())
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (popup!=null && popup.isShowing())
        {
            popup.dismiss();
        }
    }
    /**
     * Created on the main thread, so filtering and setAdapter run on the UI thread; message 0 and
     * 1 each build a filtered copy of dList.
     */
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    List<HashMap<String, Object>> list1=new ArrayList<>();
                    // Before the first successful response dList is null, and an empty result
                    // gives size 0; in both cases the list keeps its current adapter.
                    if(dList!=null && dList.size()>0)
                    {
                        for (HashMap<String, Object> hp : dList) {
                            // Keeps rows whose rent_state is not "0"; a missing value becomes
                            // "null" and is kept. Example: rows with rent_state 0, 1 and 2 leave
                            // the rows with 1 and 2.
                            if(!String.valueOf(hp.get("rent_state")).equals("0")) {
                                list1.add(hp);
                            }
                        }
                        // The adapter gets a new filtered list while dList itself is left intact,
                        // so the other tab can filter the same cache later.
                        records.setAdapter(new LoaningRecordAdapter(context,list1));
                    }
                    break;}
                case 1:
                {
                    List<HashMap<String, Object>> list1=new ArrayList<>();
                    if(dList!=null && dList.size()>0)
                    {
                        for (HashMap<String, Object> hp : dList) {
                            // Keeps only rows whose rent_state is exactly "0"; a missing value
                            // becomes "null" and is dropped.
                            if(String.valueOf(hp.get("rent_state")).equals("0")) {
                                list1.add(hp);
                            }
                        }
                        records.setAdapter(new LoaningRecordAdapter(context,list1));
                    }
                    break;}
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.guihuan:
            {
                choose=1;
                // The message code equals choose, so the local filter runs first and shows cached
                // rows; when the InitData reply for "1" arrives, its rows replace that view.
                handler.sendEmptyMessage(choose);
                // The tapped tab takes 0xff67bab2 and the other 0xff666666; the jieyue case below
                // mirrors this.
                jieyue.setTextColor(0xff666666);
                guihuan.setTextColor(0xff67bab2);
                InitData("1");
                break;
            }
            case R.id.jieyue:
            {
                choose=0;
                handler.sendEmptyMessage(choose);
                jieyue.setTextColor(0xff67bab2);
                guihuan.setTextColor(0xff666666);
                InitData("0");
                break;
            }
        }
    }
}
