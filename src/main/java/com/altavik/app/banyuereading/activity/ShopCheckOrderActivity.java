/*
 * Shows an order-confirmation screen for shop goods and turns it into a payment request.
 * initParams reads a type from the launch bundle: "car" with a list of cart rows, "old_order" with
 * an order id, or otherwise a book id. initView builds a list with a header (address) and a footer
 * (payment, invoice, carriage, count), and initData fetches either the stored order or a priced
 * preview. The response callbacks fill the shared fields price, price_yun, address_id and the
 * receiver strings, and the address picker's result can overwrite them. Tapping the pay button
 * runs createOrder, which reads those fields, posts the order and hands the returned payload to
 * one of the two payment helpers.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopCheckOrderAdapter;
import com.altavik.app.banyuereading.tools.ChoosePayDialog;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.MyALipayUtils;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.app.banyuereading.tools.WXPayUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 确认订单
 */
public class ShopCheckOrderActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout addressAere;
    private TextView noAddress, name, address, phone;
    private LinearLayout paywayAere, fapiaoAere, numAere;
    private TextView yun, jia, jian, num, payway, fapiao, goPay, allPrice;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ShopCheckOrderAdapter adapter;
    /**
     * Launch mode read in initParams: "car", "old_order" or anything else for a single book. It
     * selects the request in getData, the id parameter in createOrder and whether the count row is
     * shown.
     */
    private String type;
    /**
     * Cart rows from the bundle, used only in "car" mode; each row's shopcart_id goes into the
     * comma-joined id list.
     */
    private List<HashMap<String, Object>> data;
    /**
     * Total as a string, set from the server response or by countPrice; createOrder refuses to go
     * on while it is null or "0.00".
     */
    private String price;
    /**
     * Copies of one book to buy, kept in 1..99 by the plus and minus handlers and sent as count.
     */
    private int buy_book_num = 1;
    /**
     * Compared against the text "null" rather than Java null, because response values pass through
     * String.valueOf, which turns a missing entry into "null".
     */
    private String address_id;
    private String re_name;
    private String re_phone;
    private String re_address;
    /**
     * Stays null until the payment dialog is answered; createOrder checks it before posting.
     */
    private String pay_method;
    private ProgressDialog pd;
    private String book_id;
    private String order_id;
    /**
     * Carriage string from the response; "0.00" shows the free-shipping label, and any other value
     * shows the courier label with the amount.
     */
    private String price_yun;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_check_order);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);
        }
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("确认订单");

        type = params.getString("type");
        // Only the bundle entry that matches the type is read, so the other id fields stay null.
        if ("car".equals(type)) {
            // The cart list must be a serializable List of maps, since confirmOrder and
            // createOrder both iterate it.
            data = (List<HashMap<String, Object>>) params.getSerializable("data");
        } else if("old_order".equals(type)){
            order_id = params.getString("shop_order_id");
        }else {
            book_id = params.getString("book_id");
        }
    }

    @Override
    public void initView() {
        View header = View.inflate(this, R.layout.activity_shop_check_order_header, null);
        View footer = View.inflate(this, R.layout.activity_shop_check_order_footer, null);
        // Header and footer widgets belong to the inflated list views, so they are looked up there
        // rather than with the activity's findViewById.
        addressAere = header.findViewById(R.id.shop_check_order_addressAere);
        noAddress = header.findViewById(R.id.shop_check_order_noAdd);
        name = header.findViewById(R.id.shop_check_order_name);
        phone = header.findViewById(R.id.shop_check_order_phone);
        address = header.findViewById(R.id.shop_check_order_address);
        paywayAere = footer.findViewById(R.id.shop_check_order_payAere);
        fapiaoAere = footer.findViewById(R.id.shop_check_order_fapiaoAere);
        yun = footer.findViewById(R.id.shop_check_order_yun);
        numAere = footer.findViewById(R.id.shop_check_order_numAere);
        jia = footer.findViewById(R.id.shop_check_order_jia);
        jian = footer.findViewById(R.id.shop_check_order_jian);
        num = footer.findViewById(R.id.shop_check_order_num);
        payway = footer.findViewById(R.id.shop_check_order_paywey);
        fapiao = footer.findViewById(R.id.shop_check_order_fapiao);
        // The pay button and the total sit in the activity layout, not in the header or footer.
        goPay = findViewById(R.id.shop_car_count);
        allPrice = findViewById(R.id.shop_car_all);

        recyclerView = findViewById(R.id.shop_check_order_recycler);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no rows; the goods arrive later through replaceData in the response
        // callbacks.
        adapter = new ShopCheckOrderAdapter(this, null);
        bindAdapter(recyclerView, adapter);
        adapter.addHeaderView(header);
        adapter.addFooterView(footer);
        // The count row is made visible only in "book" mode, so the other modes cannot change the
        // count from 1.
        if ("book".equals(type)) {
            numAere.setVisibility(View.VISIBLE);
        }
        addressAere.setOnClickListener(this);
        paywayAere.setOnClickListener(this);
        fapiaoAere.setOnClickListener(this);
        goPay.setOnClickListener(this);
        jia.setOnClickListener(this);
        jian.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getData();
    }

    /**
     * Stored orders are reloaded by id; cart and single-book purchases ask the server for a priced
     * preview instead.
     */
    private void getData() {
        if ("old_order".equals(type)) {
            getOrderInfo();
        } else {
            confirmOrder();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shop_check_order_addressAere:
                Intent intent = new Intent(ShopCheckOrderActivity.this, ShopAddressListActivity.class);
                intent.putExtra("type","order");
                // Request code 200 is matched in onActivityResult, which copies the chosen address
                // back.
                startActivityForResult(intent, 200);
                break;
            case R.id.shop_check_order_payAere:
                ChoosePayDialog dialog = new ChoosePayDialog(this, new ChoosePayDialog.OnCloseListener() {
                    @Override
                    public void onClick(ChoosePayDialog dialog, boolean confirm) {
                        // The dialog reports its choice as a boolean: true selects "wxpay" and
                        // false selects "alipay".
                        if (confirm) {
                            payway.setText("微信支付");
                            pay_method = "wxpay";
                        } else {
                            payway.setText("支付宝支付");
                            pay_method = "alipay";
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.shop_car_count:
                createOrder();
                break;
            case R.id.shop_check_order_jia:
                // Both buttons keep the count within 1..99, then refresh the footer number, the
                // adapter's "x" count label and the total.
                if (buy_book_num < 99) {
                    buy_book_num++;
                    num.setText("" + buy_book_num);
                    adapter.getnumTextview().setText("x" + buy_book_num);
                    countPrice();
                }
                break;
            case R.id.shop_check_order_jian:
                if (buy_book_num > 1) {
                    buy_book_num--;
                    num.setText("" + buy_book_num);
                    adapter.getnumTextview().setText("x" + buy_book_num);
                    countPrice();
                }
                break;
        }
    }

    private void countPrice() {
        // The unit price comes from the adapter as a string and must parse as a double. For
        // example, "12.5" with count 3 gives 37.5, which is formatted as "37.50". The carriage is
        // not added here.
        Double total = Double.valueOf(adapter.getnumPrice()) * buy_book_num;
        // The pattern keeps at least one integer digit and exactly two decimals, so 0.5 shows as
        // "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        price = df.format(total);
        allPrice.setText(price);
    }

    /**
     * Loads an already-created order so it can be paid again; the count stays at its default of 1.
     */
    private void getOrderInfo() {
        OkHttpUtils.post()
                .url("http://203.0.113.10/app/shopOrderInfo")
                .addParams("shop_order_id", order_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        // Any code whose text contains "200" counts as success; otherwise the
                        // server message is shown.
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> dList = JSON.list(dMap);
                            // Every list element overwrites the goods, totals and address, so the
                            // last element decides what is shown.
                            for (HashMap<String, Object> ma : dList) {
                                List<HashMap<String, Object>> goodsSnapshotList = JSON.getResultList(String.valueOf(ma.get("goodsSnapshotList")));
                                adapter.replaceData(goodsSnapshotList);
                                price=String.valueOf(ma.get("paymoney"));
                                price_yun=String.valueOf(ma.get("carriage"));
                                if ("0.00".equals(price_yun)) {
                                    yun.setText("包邮");
                                } else {
                                    yun.setText("同城快递 ¥" + price_yun + "元");
                                }
                                Utils.SetText(allPrice, price);
                                // Any value other than the text "null" hides the no-address hint
                                // and lets createOrder's address check pass.
                                address_id="address_id";
                                showAddressAere();
                                re_name=String.valueOf(ma.get("receiver"));
                                re_phone=String.valueOf(ma.get("phone"));
                                re_address=String.valueOf(ma.get("address"));
                                Utils.SetText(name, re_name);
                                Utils.SetText(phone, re_phone);
                                Utils.SetText(address, re_address);
                            }
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }

    /**
     * Asks the server to price the goods before an order exists, then fills the same fields as
     * getOrderInfo plus the real address id.
     */
    private void confirmOrder() {
        RequestCall call;
        if ("car".equals(type)) {
            String ids = "";
            // Joins the cart ids with commas and trims the trailing one, so ids 3 and 7 give
            // "3,7". The list must not be empty, since substring(0, -1) would throw.
            for (HashMap<String, Object> map : data) {
                ids = ids + map.get("shopcart_id") + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
            call = OkHttpUtils.post()
                    .url("http://203.0.113.10/app/confirmShopOrder")
                    .addParams("user_id", Utils.getUserID(this))
                    .addParams("shopCartIds", ids)
                    .build();
        } else {
            call = OkHttpUtils.post()
                    .url("http://203.0.113.10/app/immediatelyBuy")
                    .addParams("user_id", Utils.getUserID(this))
                    .addParams("book_id", book_id)
                    .build();
        }
        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    List<HashMap<String, Object>> li = JSON.getResultList(String.valueOf(dMap.get("data")));
                    for (HashMap<String, Object> ma : li) {
                        List<HashMap<String, Object>> dList = JSON.getResultList(String.valueOf(ma.get("goodsList")));
                        adapter.replaceData(dList);
                        price = String.valueOf(ma.get("amountPrice"));
                        price_yun=(String.valueOf(ma.get("carriage")));
                        if ("0.00".equals(price_yun)) {
                            yun.setText("包邮");
                        } else {
                            yun.setText("同城快递 ¥" + price_yun + "元");
                        }
                        Utils.SetText(allPrice, price);
                        // The address arrives as a nested JSON string and is parsed separately; a
                        // missing address_id becomes "null", which shows the no-address hint.
                        HashMap<String, Object> addressObj = JSON.getResultMap(String.valueOf(ma.get("address")));
                        address_id = String.valueOf(addressObj.get("address_id"));
                        showAddressAere();
                        re_name = String.valueOf(addressObj.get("receiver"));
                        re_phone = String.valueOf(addressObj.get("phone"));
                        // Area and street are joined without a separator.
                        re_address = addressObj.get("area") + "" + addressObj.get("address");


                        Utils.SetText(name,re_name);
                        Utils.SetText(phone,re_phone);
                        Utils.SetText(address,re_address);
                    }
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });

    }

    /**
     * Checks run in order: a usable price, then a complete address, then a payment method. The
     * order is posted only when all three pass.
     */
    private void createOrder() {
        if (price == null || "0.00".equals(price)) { // 订单确认成功前没有价格（地址、运费也还是空的）
            showToast("商品价格异常");
        } else if (!"null".equals(address_id)
                && !"null".equals(re_name)
                && !"null".equals(re_phone)
                && !"null".equals(re_address)) {
            if (pay_method == null) {
                showToast("请选择支付方式");
            } else {
                String key, value = "";
                // The id parameter depends on the mode: the joined cart ids, the stored order id
                // or the book id, matching the request built in getData.
                if ("car".equals(type)) {
                    key = "shopCartIds";
                    for (HashMap<String, Object> map : data) {
                        value = value + map.get("shopcart_id") + ",";
                    }
                    value = value.substring(0, value.length() - 1);
                }else if("old_order".equals(type)){
                    key = "shop_order_id";
                    value=order_id;
                } else {
                    key = "book_id";
                    value = book_id;
                }
                // The modal dialog blocks repeat taps while the request runs, and both callbacks
                // cancel it.
                pd = ProgressDialog.show(this, null, "请稍候...");
                OkHttpUtils.post()
                        .url("http://203.0.113.10/app/shopCreateOrder")
                        .addParams("user_id", Utils.getUserID(this))
                        .addParams(key, value)
                        .addParams("carriage",price_yun)
                        .addParams("receiver", re_name)
                        .addParams("phone", re_phone)
                        .addParams("address", re_address)
                        .addParams("pay_method", pay_method)
                        .addParams("count", "" + buy_book_num)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // A network failure only closes the dialog; no message is shown.
                                pd.cancel();
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                HashMap<String, Object> dMap = JSON.getResultMap(response);
                                if (String.valueOf(dMap.get("code")).contains("200")) {
                                    List<HashMap<String, Object>> dList = JSON.list(dMap);
                                    for (HashMap<String, Object> m : dList) {
                                        // pay_method was set before the request, so it is non-null
                                        // here; it picks the payment helper for each returned
                                        // element.
                                        if (pay_method.equals("wxpay")) {
                                            pay_wx(m);
                                        } else {
                                            pay_ali(m);
                                        }
                                    }
                                } else {
                                    showToast(String.valueOf(dMap.get("message")));
                                }
                                pd.cancel();
                            }
                        });
            }
        } else {
            showToast("请选择收货地址");
        }
    }

    private void pay_ali(HashMap<String, Object> m) {
        MyALipayUtils.ALiPayBuilder builder = new MyALipayUtils.ALiPayBuilder();
        // Only the orderInfo string from the response is passed on, together with the "shop" tag.
        builder.build().toALiPay(ShopCheckOrderActivity.this, String.valueOf(m.get("orderInfo")), "shop");
    }

    private void pay_wx(HashMap<String, Object> m) {
        WXPayUtils.WXPayBuilder builder = new WXPayUtils.WXPayBuilder();
        // Each payment field is copied from the response map by its exact key, so a missing key
        // becomes the text "null".
        builder.setAppId(String.valueOf(m.get("appid")))
                .setPartnerId(String.valueOf(m.get("partnerid")))
                .setPrepayId(String.valueOf(m.get("prepay_id")))
                .setNonceStr(String.valueOf(m.get("noncestr")))
                .setTimeStamp(String.valueOf(m.get("timestamp")))
                .setSign(String.valueOf(m.get("sign")))
                .build()
                .toWXPayNotSign(ShopCheckOrderActivity.this, String.valueOf(m.get("appid")), "shop");
    }

    /**
     * Toggles only the no-address hint; the caller fills the receiver fields separately.
     */
    private void showAddressAere() {
        if ("null".equals(address_id)) {
            noAddress.setVisibility(View.VISIBLE);
        } else {
            noAddress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the address list replaces the address; a cancelled pick keeps the
        // previous one.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                address_id = data.getStringExtra("address_id");
                showAddressAere();
                re_name=data.getStringExtra("name");
                re_phone=data.getStringExtra("phone");
                re_address=data.getStringExtra("address");
                Utils.SetText(name,re_name);
                Utils.SetText(phone,re_phone);
                Utils.SetText(address,re_address);
            }
        }
    }
}
