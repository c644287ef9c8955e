/*
 * Shows the signed-in user's shop orders as a paged list filtered by a status tab, fetching one
 * page at a time by POST and appending it to the adapter. Tab clicks, pull-to-refresh, a new
 * intent, a successful cancel or receipt confirmation, and an OK result from the comment screen
 * all reset PAGE_NUM to 1, empty the adapter and call getData with the current filter in choose.
 * Load-more instead increments PAGE_NUM, and the error paths in getData roll it back so a retry
 * asks for the same page. Buttons inside each row are routed by view id to payment, cancellation,
 * receipt confirmation or commenting.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopOrderListAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as the click listener for the four tab headers; row and child clicks use separate adapter
 * listeners.
 */
public class ShopOrderListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab labels; the selected one gets the highlight text color in onClick and the rest get the
     * gray color.
     */
    private TextView all,daifukuan,daishouhuo,daipingjia;
    /**
     * Underline views, one under each tab in the same order, recolored by animation(int).
     */
    private View heng0,heng1,heng2,heng3;

    private RecyclerView suggestion;
    private LinearLayoutManager layoutManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ShopOrderListAdapter adapter;

    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated rows. It stays
     * null until the first successful response.
     */
    private List<HashMap<String, Object>> dList;

    /**
     * One-based page index sent as pageNum. Load-more raises it, the error paths lower it again,
     * and every full reload sets it back to 1.
     */
    private int PAGE_NUM = 1;
    /**
     * Sent as pageSize and also used in getData to detect the last page: a page shorter than this
     * ends loading.
     */
    private int PAGE_SIZE = 10;

    /**
     * Sent as the status parameter by getData and reused on every reload, so refreshes keep the
     * selected tab's filter.
     */
    private String choose = "all";//0待付款  1待收货  2待评价  all全部订单


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_order_list);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);
        }

        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopOrderListActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("订单");
    }

    @Override
    public void initView() {
        all = findViewById(R.id.shop_order_all);
        daifukuan = findViewById(R.id.shop_order_daifukuan);
        daishouhuo = findViewById(R.id.shop_order_daishouhuo);
        daipingjia = findViewById(R.id.shop_order_daipingjia);

        heng0 = findViewById(R.id.shop_order_heng0);
        heng1 = findViewById(R.id.shop_order_heng1);
        heng2 = findViewById(R.id.shop_order_heng2);
        heng3 = findViewById(R.id.shop_order_heng3);

        suggestion = findViewById(R.id.suggestion);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        suggestion.setLayoutManager(layoutManager);

        all.setOnClickListener(this);
        daifukuan.setOnClickListener(this);
        daishouhuo.setOnClickListener(this);
        daipingjia.setOnClickListener(this);

        // Pull-to-refresh restarts from page 1 with an empty adapter, so the fetched page replaces
        // the list instead of being appended to stale rows. The adapter is assigned further down,
        // before any pull can happen.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PAGE_NUM = 1;
                adapter.setNewData(null);
                getData(choose);
            }
        });

        // Starts with no data; rows arrive only through addData in getData.
        adapter = new ShopOrderListAdapter(this, null);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; if it fails, getData decrements it so
                // the next load-more asks for this same page again.
                PAGE_NUM = PAGE_NUM + 1;
                getData(choose);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's own data list, so the row's shop_order_id is read
                // from the map that was bound to that row.
                List<HashMap<String,Object>> data = adapter.getData();
                Intent intent = new Intent(ShopOrderListActivity.this,ShopOrderDetailActivity.class);
                intent.putExtra("shop_order_id",(String)data.get(position).get("shop_order_id"));
                startActivity(intent);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                List<HashMap<String,Object>> list = adapter.getData();
                // Dispatches on the id of the child view that was tapped; ids not listed here are
                // ignored.
                switch (view.getId()){
                    case R.id.shop_order_item_pay://支付
                        toPay(list.get(position));
                        break;
                    case R.id.shop_order_item_cancel://取消订单
                        toCancel((String) list.get(position).get("shop_order_id"));
                        break;
                    case R.id.shop_order_item_delete://删除订单
                        toCancel((String) list.get(position).get("shop_order_id"));
                        break;
                    case R.id.shop_order_item_checkWulliu://游览物流
                        showToast("物流");
                        toCheckWuliu();
                        break;
                    case R.id.shop_order_item_sure://确认收货
                        toSureShouhuo((String) list.get(position).get("shop_order_id"));
                        break;
                    case R.id.shop_order_item_comment:
                        // The iscomment flag is passed along so toComment can decide whether to
                        // open the comment screen.
                        toComment((String) list.get(position).get("shop_order_id"),(String) list.get(position).get("iscomment"));
                        break;
                }
            }
        });
        suggestion.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The first load uses the initial filter "all" and page 1.
        getData(choose);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent's extras are not read; the list is simply reloaded from page 1 with the
        // current filter.
        super.onNewIntent(intent);
        PAGE_NUM = 1;
        adapter.setNewData(null);
        getData(choose);
    }

    /**
     * Shows the refresh spinner, posts user_id, the given status and the current PAGE_NUM and
     * PAGE_SIZE, then appends the returned rows. The page number comes from the field, so callers
     * must set PAGE_NUM before calling.
     */
    private void getData(String status) {
        // Avoids re-setting the spinner when the pull gesture has already turned it on.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/shopOrderListByAndroid")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("status",status)
                .addParams("pageNum", "" + PAGE_NUM)
                .addParams("pageSize", "" + PAGE_SIZE)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a failed later page is rolled back and reported to the adapter; a
                        // failed first page leaves PAGE_NUM at 1 and the list empty until the user
                        // refreshes or switches tabs.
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
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        // Success is a substring test on the string form of code; a missing code
                        // becomes "null" and counts as failure.
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            dList = JSON.getResultList(String.valueOf(dMap.get("data")));
                            // addData appends, which is why every full reload calls
                            // setNewData(null) first.
                            adapter.addData(dList);

                            // With PAGE_SIZE 10, a page of 10 rows calls loadMoreComplete so
                            // scrolling can request page 2, while 7 rows, or an empty page, calls
                            // loadMoreEnd and no further page is requested.
                            if(dList.size()<PAGE_SIZE){
                                adapter.loadMoreEnd();
                            }else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // Same rollback as onError: a rejected later page is retried as the
                            // same page on the next load-more.
                            if (PAGE_NUM > 1) {
                                PAGE_NUM--;
                                adapter.loadMoreFail();
                            }
                            // Shows the server's message; if the response has none, the toast
                            // reads "null".
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        // The spinner is cleared on both branches so it never stays on after a
                        // response.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Makes no request; it opens the checkout screen for the existing order, marked with type
     * "old_order" and the order id.
     */
    private void toPay(HashMap<String, Object> order) {
        Intent intent = new Intent(ShopOrderListActivity.this, ShopCheckOrderActivity.class);
        intent.putExtra("type", "old_order");
        intent.putExtra("shop_order_id",(String) order.get("shop_order_id"));
        startActivity(intent);
    }

    /**
     * Posts the order id for deletion; on success the current tab is reloaded from page 1, so the
     * removed order disappears from the list.
     */
    private void toCancel(String shop_order_id) {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/deleteShopOrder")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("shop_order_id",shop_order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure only stops the spinner; the list is left as it was and
                        // no message is shown.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            // Reload from page 1 with the current filter so the list reflects the
                            // server's new state.
                            PAGE_NUM = 1;
                            adapter.setNewData(null);
                            getData(choose);
                        } else {
                            // On a rejected request the list is not reloaded; only the server's
                            // message is shown.
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    private void toCheckWuliu() {

    }

    /**
     * Posts the order id to confirm receipt; on success the current tab is reloaded from page 1 so
     * the order shows its new state.
     */
    private void toSureShouhuo(String shop_order_id) {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/confirmReceipt")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("shop_order_id",shop_order_id)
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
                            // Same full reload as after a cancel, keeping the selected filter.
                            PAGE_NUM = 1;
                            adapter.setNewData(null);
                            getData(choose);
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * An is_comment of "1" only shows a toast; any other value, including null, opens the comment
     * screen with request code 202, which onActivityResult watches to reload the list.
     */
    private void toComment(String shopOrderId,String is_comment) {
        if("1".equals(is_comment)){
            showToast("已评价");
        }else {
            Intent intent = new Intent(this,ShopWrightCommentActivity.class);//写评价
            intent.putExtra("data",shopOrderId);
            startActivityForResult(intent,202);
        }
    }

    private void toDelete(String shop_order_id) {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/confirmReceipt")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("shop_order_id",shop_order_id)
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
                            PAGE_NUM = 1;
                            adapter.setNewData(null);
                            getData(choose);
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.shop_order_all:
                choose = "all";
                PAGE_NUM = 1;
                // dList is null until a page has loaded, so the null check prevents a crash on a
                // tab click before the first response.
                if (dList != null) {
                    dList.clear();
                }
                adapter.setNewData(null);

                // The selected label gets the highlight color and the other three get the gray
                // color; the same pattern repeats in each branch.
                all.setTextColor(0xfffc3436);
                daifukuan.setTextColor(0xff333333);
                daishouhuo.setTextColor(0xff333333);
                daipingjia.setTextColor(0xff333333);
                animation(0);
                // Passes the literal "all", which matches the value just stored in choose.
                getData("all");
                break;
            case R.id.shop_order_daifukuan:
                choose = "0";
                PAGE_NUM = 1;
                if (dList != null) {
                    dList.clear();
                }
                adapter.setNewData(null);

                all.setTextColor(0xff333333);
                daifukuan.setTextColor(0xfffc3436);
                daishouhuo.setTextColor(0xff333333);
                daipingjia.setTextColor(0xff333333);
                animation(1);
                getData(choose);
                break;
            case R.id.shop_order_daishouhuo:
                choose = "1";
                PAGE_NUM = 1;
                if (dList != null) {
                    dList.clear();
                }
                adapter.setNewData(null);
                all.setTextColor(0xff333333);
                daifukuan.setTextColor(0xff333333);
                daishouhuo.setTextColor(0xfffc3436);
                daipingjia.setTextColor(0xff333333);
                animation(2);
                getData(choose);
                break;
            case R.id.shop_order_daipingjia:
                choose = "2";
                PAGE_NUM = 1;
                if (dList != null) {
                    dList.clear();
                }
                adapter.setNewData(null);
                all.setTextColor(0xff333333);
                daifukuan.setTextColor(0xff333333);
                daishouhuo.setTextColor(0xff333333);
                daipingjia.setTextColor(0xfffc3436);
                animation(3);
                getData(choose);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the underline at index tab with the highlight color and the other three white; a
     * value outside 0 to 3 leaves all four unchanged.
     */
    private void animation(int tab){
        switch (tab){
            case 0:
                heng0.setBackgroundColor(0xfffc3436);
                heng1.setBackgroundColor(Color.WHITE);
                heng2.setBackgroundColor(Color.WHITE);
                heng3.setBackgroundColor(Color.WHITE);
                break;
            case 1:
                heng0.setBackgroundColor(Color.WHITE);
                heng1.setBackgroundColor(0xfffc3436);
                heng2.setBackgroundColor(Color.WHITE);
                heng3.setBackgroundColor(Color.WHITE);
                break;
            case 2:
                heng0.setBackgroundColor(Color.WHITE);
                heng1.setBackgroundColor(Color.WHITE);
                heng2.setBackgroundColor(0xfffc3436);
                heng3.setBackgroundColor(Color.WHITE);
                break;
            case 3:
                heng0.setBackgroundColor(Color.WHITE);
                heng1.setBackgroundColor(Color.WHITE);
                heng2.setBackgroundColor(Color.WHITE);
                heng3.setBackgroundColor(0xfffc3436);
                break;
            default:break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 202 is the request code used by toComment; only RESULT_OK triggers a reload from page 1,
        // so backing out of the comment screen leaves the list untouched.
        if(requestCode == 202){
            if(RESULT_OK == resultCode){
                PAGE_NUM = 1;
                adapter.setNewData(null);
                getData(choose);
            }
        }
    }
}
