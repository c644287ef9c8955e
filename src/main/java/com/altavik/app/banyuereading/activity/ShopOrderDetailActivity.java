/*
 * Shows one shop order's details and lets the user either pay for it or order the same goods
 * again. The order id is read from the launch bundle and posted to the order-info endpoint. The
 * reply fills header and footer views around a goods list, and stores the snapshot ids that the
 * reorder request later sends. The footer button's label, set from the order status, decides which
 * action runs. Both requests show the pull-to-refresh spinner while they run and clear it on
 * success or error.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopCheckOrderAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 订单详情
 */

public class ShopOrderDetailActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ShopCheckOrderAdapter adapter;
    /**
     * Order fields shown around the goods list; the first five sit in the header and the rest in
     * the footer, all bound in initView.
     */
    private TextView state, name, phone, address, shop, allPrice, yunPrice, shiPrice, orderNum, orderTime, payTime, payWay, buyAgin;
    /**
     * The order id comes from the launch bundle; snapshotIds is filled by the last processed entry
     * of the order-info reply and read by buyMore.
     */
    private String shop_order_id, snapshotIds;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_order_detail);
    }

    @Override
    public void initParams(Bundle params) {
        // The status-bar call is made only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);
        }
        findViewById(R.id.button_backward).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.text_title)).setText("订单详情");
        // Whatever this returns, including null, is posted as the order id by getData and passed
        // on by the pay action.
        shop_order_id = params.getString("shop_order_id");
    }

    @Override
    public void initView() {
        // Both views are inflated without a parent because the adapter adds them as list header
        // and footer, so they scroll with the goods.
        View header = View.inflate(this, R.layout.activity_shop_order_detail_header, null);
        View footer = View.inflate(this, R.layout.activity_shop_order_detail_footer, null);

        state = header.findViewById(R.id.shop_order_detail_state);
        name = header.findViewById(R.id.shop_order_detail_name);
        phone = header.findViewById(R.id.shop_order_detail_phone);
        address = header.findViewById(R.id.shop_order_detail_address);
        shop = header.findViewById(R.id.shop_order_detail_shop);

        allPrice = footer.findViewById(R.id.shop_order_detail_allPrice);
        yunPrice = footer.findViewById(R.id.shop_order_detail_yunPrice);
        shiPrice = footer.findViewById(R.id.shop_order_detail_shiPrice);
        orderNum = footer.findViewById(R.id.shop_order_detail_orderNum);
        orderTime = footer.findViewById(R.id.shop_order_detail_orderTime);
        payTime = footer.findViewById(R.id.shop_order_detail_payTime);
        payWay = footer.findViewById(R.id.shop_order_detail_payWay);
        buyAgin = footer.findViewById(R.id.shop_order_detail_buyAgin);

        buyAgin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label reads this only after setOrderState has seen status "0", so the button
                // pays for an unpaid order and otherwise reorders.
                if ("去支付".equals(buyAgin.getText().toString())) {
                    Intent intent = new Intent(ShopOrderDetailActivity.this, ShopCheckOrderActivity.class);
                    intent.putExtra("type", "old_order");
                    intent.putExtra("shop_order_id", shop_order_id);
                    startActivity(intent);
                } else if (snapshotIds != null) {
                    buyMore();
                }
            }
        });

        recyclerView = findViewById(R.id.suggestion);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData();
                    }
                });

        // The adapter starts with no data; getData supplies the goods through replaceData after
        // the reply arrives.
        adapter = new ShopCheckOrderAdapter(this, null);
        bindAdapter(recyclerView, adapter);
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        // The check keeps the spinner from being restarted when a pull gesture has already started
        // it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        OkHttpUtils.post()
                .url("http://203.0.113.1/app/shopOrderInfo")
                .addParams("shop_order_id", shop_order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure only stops the spinner; the views keep whatever the last
                        // successful load put there, and no message is shown.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        // This is a substring test, so a code such as "200" or "2001" passes, and
                        // a missing code becomes "null" and fails.
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> dList = JSON.list(dMap);
                            // Every entry overwrites the same views and snapshotIds, so with
                            // several entries the last one wins, and with none nothing changes.
                            for (HashMap<String, Object> m : dList) {

                                List<HashMap<String, Object>> goodsSnapshotList = JSON.getResultList(String.valueOf(m.get("goodsSnapshotList")));
                                adapter.replaceData(goodsSnapshotList);

                                setOrderState(state, String.valueOf(m.get("status")));
                                setShopState(shop, String.valueOf(m.get("type")));
                                Utils.SetText(name, String.valueOf(m.get("receiver")));
                                Utils.SetText(phone, String.valueOf(m.get("phone")));
                                Utils.SetText(address, String.valueOf(m.get("address")));
                                // A missing value is concatenated as the text "null", giving
                                // "¥null"; the same holds for the other price and time fields.
                                Utils.SetText(allPrice, "¥" + m.get("money"));
                                Utils.SetText(yunPrice, "¥" + m.get("carriage"));
                                Utils.SetText(shiPrice, "¥" + m.get("paymoney"));
                                Utils.SetText(orderNum, "订单编号：" + m.get("order_num"));
                                Utils.SetText(orderTime, "创建时间：" + m.get("create_time"));
                                Utils.SetText(payTime, "支付时间：" + m.get("pay_time"));
                                // Only the exact string "wxpay" selects the first label; any other
                                // value, including a missing one, selects the second.
                                String payMethod = "wxpay".equals(String.valueOf(m.get("pay_method"))) ? "微信支付" : "支付宝";
                                Utils.SetText(payWay, "支付方式：" + payMethod);

                                snapshotIds = String.valueOf(m.get("snapshotIds"));
                            }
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
     * Reorders the goods of this order: posts the user id and stored snapshot ids, then opens the
     * cart screen with the returned ids.
     */
    private void buyMore() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        OkHttpUtils.post()
                .url("http://203.0.113.1/app/shopOrderAgain")
                .addParams("user_id", Utils.getUserID(ShopOrderDetailActivity.this))
                .addParams("snapshotIds", snapshotIds)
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
                            // The success branch expects "data" to hold a JSONArray of ids; the
                            // cast depends on that shape.
                            JSONArray jry = (JSONArray) dMap.get("data");

                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < jry.length(); i++) {
                                try {
                                    // An element that cannot be read as a string is logged and
                                    // skipped, so the list may be shorter than the array.
                                    list.add(jry.getString(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            Intent intent = new Intent(ShopOrderDetailActivity.this, ShopCarActivity.class);
                            intent.putExtra("type", "oneMore");
                            // The cast compiles because ArrayList implements Serializable, letting
                            // the list travel as one intent extra.
                            intent.putExtra("data", (Serializable) list);
                            startActivity(intent);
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
     * Maps the status code to a label: "-1" closed, "0" awaiting payment, "1" awaiting delivery,
     * "2" done; any other value leaves the text unchanged.
     */
    private void setOrderState(TextView textView, CharSequence content) {
        switch (content.toString()) {
            case "-1":
                textView.setText("交易关闭");
                break;

            case "0":
                textView.setText("待付款");
                // Only this branch changes the button label, turning the footer button into the
                // pay action.
                buyAgin.setText("去支付");
                break;

            case "1":
                textView.setText("待收货");
                break;

            case "2":
                textView.setText("交易完成");
                break;
        }
    }

    /**
     * Maps the order type "1" to the online-shop label and "2" to the offline-bookcase label;
     * other values leave the text as it was.
     */
    private void setShopState(TextView textView, CharSequence content) {
        switch (content.toString()) {
            case "1":
                textView.setText("线上商城");
                break;

            case "2":
                textView.setText("线下书柜");
                break;
        }
    }
}
