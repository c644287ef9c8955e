/*
 * Shows the signed-in user's cart as one flat list of goods and lets the user tick items, change
 * quantities, delete ticked items and send ticked items to checkout. Each time the screen resumes,
 * getData loads the cart from the server into dList and builds the adapter over it. Item clicks,
 * the quantity buttons, select-all and the bottom buttons all change the maps in dList and then
 * call setAllCheckState and countAllPrice, which keep the select-all button and the totals in step
 * with the list. A successful delete calls getData again, so the server stays the source of the
 * list.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopCarAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.SureDialog;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class ShopCarActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView goods;
    private RecyclerView.LayoutManager layoutManager;
    private ShopCarAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the goods of every shop merged into one list, and the adapter shows this same list.
     * Each map carries the server fields plus a local boolean "check" that marks the item as
     * ticked.
     */
    private List<HashMap<String, Object>> dList = new ArrayList<HashMap<String, Object>>();
    private TextView more;
    private TextView delete;
    private TextView count;
    private RadioButton checkAll1;
    private RadioButton checkAll2;
    private RelativeLayout checkAll2_click;
    private TextView allPrice;
    /**
     * When true, the bottom bar shows the delete button in place of the checkout button. The
     * text_more button flips this value.
     */
    private boolean isInDeleteMode = false;
    /**
     * Holds the last formatted total from countAllPrice, such as "33.00", without the currency
     * sign.
     */
    private String price;
    /**
     * Holds the mode passed in the start bundle. The value "oneMore" makes getData pre-tick the
     * items listed in data instead of clearing every tick.
     */
    private String type;
    // Prevents concurrent add/remove requests
    private boolean lock=false;
    /**
     * Holds the shopcart_id values to pre-tick, read only when type is "oneMore". getData compares
     * these values with each item's "shopcart_id" through contains, so the stored values must be
     * equal as objects, not just print the same.
     */
    private List<String>data;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_car);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);
        }
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("购物车");
        // Reads the bundle's "type" value without a null check on params, so callers must always
        // pass a bundle.
        type=params.getString("type");
        if ("oneMore".equals(type)){
            data= (List<String>) params.getSerializable("data");
        }
    }

    @Override
    public void initView() {
        more = findViewById(R.id.text_more);
        checkAll1 = findViewById(R.id.shop_car_checkall1);
        checkAll2 = findViewById(R.id.shop_car_checkall2);
        checkAll2_click = findViewById(R.id.shop_car_checkall2_click);
        allPrice = findViewById(R.id.shop_car_all);
        delete = findViewById(R.id.shop_car_delete);
        count = findViewById(R.id.shop_car_count);
        goods = findViewById(R.id.suggestion);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        goods.setLayoutManager(layoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole cart, just as onResume does.
                getData();
            }
        });

        more.setOnClickListener(this);
        checkAll1.setOnClickListener(this);
        checkAll2_click.setOnClickListener(this);
        delete.setOnClickListener(this);
        count.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made on other screens, such as an order
        // placed from this cart. In normal mode it also clears all ticks.
        getData();
    }

    private void getData() {
        // Starts the spinner by hand, because a load started from onResume does not come from a
        // swipe. Both callbacks stop the spinner again.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/shopCartList")
                .addParams("user_id", Utils.getUserID(this))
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
                        // A response counts as successful when its code, read as text, contains
                        // "200".
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            List<HashMap<String, Object>> li = JSON.getResultList(String.valueOf(dMap.get("data")));
                            dList = new ArrayList<HashMap<String, Object>>(); // 各店铺的商品合在一个列表里
                            // When the server returns no shops, the old adapter's rows are cleared
                            // and the totals are recounted over the new empty dList, so the bar
                            // shows 0.00 and a count of 0. No new adapter is built in this case.
                            if (li.isEmpty() && adapter != null) { // 全部删除后，列表和合计也清空
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                countAllPrice();
                            }
                            // Each pass adds one shop's goods to dList and then sets "check" on
                            // every item gathered so far. A new adapter is created and attached on
                            // each pass, and after the last shop the attached adapter covers all
                            // goods. For example, two shops with 2 and 3 goods end with 5 rows.
                            for (HashMap<String, Object> ma : li) {
                                dList.addAll(JSON.getResultList(String.valueOf(ma.get("goodsList"))));
                                if ("oneMore".equals(type)){
                                    for (HashMap<String,Object>item:dList){
                                        // In "oneMore" mode, an item is ticked only if its
                                        // shopcart_id is in the passed list. Every other item is
                                        // unticked.
                                        if (data.contains(item.get("shopcart_id"))){
                                            item.put("check",true);
                                        }else {
                                            item.put("check",false);
                                        }
                                    }
                                }else {
                                    for (HashMap<String,Object>item:dList){
                                        item.put("check",false);
                                    }
                                    // With every tick cleared, this call unticks the select-all
                                    // button, or leaves it unticked.
                                    setAllCheckState();
                                }
                                adapter = new ShopCarAdapter(ShopCarActivity.this, dList);

                                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                        Intent intent = new Intent(ShopCarActivity.this, ShopDetailActivity.class);
                                        // The click opens the detail screen for the book in that
                                        // row, passing book_id as a string.
                                        intent.putExtra("book_id", String.valueOf(dList.get(position).get("book_id")));
                                        startActivity(intent);
                                    }
                                });

                                adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                                    @Override
                                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                                        switch (view.getId()) {
                                            case R.id.shop_car_item_check_click:
                                                RadioButton rd = view.findViewById(R.id.shop_car_item_check);
                                                // The tick is flipped both on the row's RadioButton
                                                // and in the item's map, so the state survives
                                                // recycling and rebinding. The select-all button and
                                                // totals are then recomputed from dList.
                                                if (rd.isChecked()) {
                                                    rd.setChecked(false);
                                                    dList.get(position).put("check", false);
                                                    setAllCheckState();
                                                    countAllPrice();
                                                } else {
                                                    rd.setChecked(true);
                                                    dList.get(position).put("check", true);
                                                    setAllCheckState();
                                                    countAllPrice();
                                                }
                                                break;
                                            case R.id.shop_car_item_jia:
                                                // The flag is set before the request and cleared in
                                                // every callback path, so taps made while a quantity
                                                // request is in flight are ignored.
                                                if (!lock){
                                                    lock=true;
                                                    addOne(position);
                                                }
                                                break;
                                            case R.id.shop_car_item_jian:
                                                if (!lock){
                                                    // The quantity cannot drop below 1. At count 1 a
                                                    // message is shown and no request is sent, so
                                                    // removal goes through delete.
                                                    if (Integer.valueOf(String.valueOf(dList.get(position).get("count"))) > 1) {
                                                        lock=true;
                                                        removeOne(position);
                                                    } else {
                                                        showToast("商品不能再减少了");
                                                    }
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                goods.setAdapter(adapter);
                                countAllPrice();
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
     * Asks the server to lower the quantity of the item at position by one. Only on success is the
     * local count lowered, for example from 3 to 2, and the row and totals refreshed. The shared
     * cart counter held by ShopDetailActivity is also lowered by one.
     */
    private void removeOne(final int position) {
        OkHttpUtils
                .post()
                .url("http://203.0.113.10/app/removeShopCart")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("book_id", String.valueOf(dList.get(position).get("book_id")))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Clears the lock even on network failure. Otherwise later plus and minus
                        // taps would be ignored until the list is rebuilt.
                        lock=false;
                        showToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            dList.get(position).put("count", Integer.valueOf(String.valueOf(dList.get(position).get("count"))) - 1);
                            adapter.notifyItemChanged(position);
                            countAllPrice();
                            ShopDetailActivity.setCarNum(ShopDetailActivity.shopCartCount-1);
                            lock=false;
                        } else {
                            lock=false;
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }

    /**
     * Checks the shared cart counter first. At 99 or more, no request is sent and the lock is
     * released at once, because the caller already set it. On success the local count goes up by
     * one, for example from 2 to 3, and the shared counter goes up with it.
     */
    private void addOne(final int position) {
        if (ShopDetailActivity.shopCartCount >= 99) {
            lock=false;
            showToast("购物车已满");
        } else {
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/app/addShopCart")
                    .addParams("user_id", Utils.getUserID(this))
                    .addParams("book_id", String.valueOf(dList.get(position).get("book_id")))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            lock=false;
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> dMap = JSON.getResultMap(response);
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                dList.get(position).put("count", Integer.valueOf(String.valueOf(dList.get(position).get("count"))) + 1);
                                adapter.notifyItemChanged(position);
                                countAllPrice();
                                ShopDetailActivity.setCarNum(ShopDetailActivity.shopCartCount+1);
                                lock=false;
                            } else {
                                lock=false;
                                showToast(String.valueOf(dMap.get("message")));
                            }
                        }
                    });
        }
    }

    /**
     * Joins the book_id of every ticked item with commas and sends them in one delete request. For
     * ids 12 and 15 the loop builds "12,15," and the final character is cut off to give "12,15".
     * If nothing is ticked, a message is shown and no request is sent.
     */
    private void deleteCheck() {
        String ids = "";
        for (HashMap<String, Object> map : dList) {
            if ((boolean) map.get("check")) {
                ids = ids + map.get("book_id") + ",";
            }
        }
        if (ids.length() <1){
            showToast("请选择商品");
        }else {
            ids=ids.substring(0,ids.length()-1);
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.10/app/deleteShopCart")
                    .addParams("user_id", Utils.getUserID(this))
                    .addParams("goodsIds", ids)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast(e.getMessage());
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> dMap = JSON.getResultMap(response);
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                // After a successful delete, the list is reloaded from the server
                                // rather than edited locally, so rows, ticks and totals are
                                // rebuilt together.
                                getData();
                                showToast(String.valueOf(dMap.get("message")));
                            } else {
                                showToast(String.valueOf(dMap.get("message")));
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_car_checkall2_click:
                if (adapter == null) { // the cart has not loaded yet
                    break;
                }
                // The new state is the opposite of the select-all button's current state: if it
                // was ticked, every item is unticked, and the other way round. setAllCheckState
                // then sets the button from the list it just changed.
                if (checkAll2.isChecked()) {
                    for (HashMap<String, Object> h : dList) {
                        h.put("check", false);
                    }
                    setAllCheckState();
                    adapter.notifyDataSetChanged();
                    countAllPrice();
                } else {
                    for (HashMap<String, Object> h : dList) {
                        h.put("check", true);
                    }
                    setAllCheckState();
                    adapter.notifyDataSetChanged();
                    countAllPrice();
                }
                break;
            case R.id.shop_car_count:
                List<HashMap<String, Object>> checkedGoods=new ArrayList<HashMap<String, Object>>();
                // Only ticked items are passed to checkout. They go as one Serializable list with
                // type "car", and the maps themselves are the ones shown in this list.
                for (HashMap<String,Object>h:dList){
                    if ((boolean)h.get("check")){
                        checkedGoods.add(h);
                    }
                }
                if (checkedGoods.size() <1){
                    showToast("请选择商品");
                }else {
                    Intent intent=new Intent(this,ShopCheckOrderActivity.class);
                    intent.putExtra("type","car");
                    intent.putExtra("data", (Serializable) checkedGoods);
                    startActivity(intent);
                }
                break;
            case R.id.shop_car_delete:
                SureDialog dg = new SureDialog(this, "确定删除商品？", R.style.dialog, new SureDialog.OnCloseListener() {
                    @Override
                    public void onClick(SureDialog dialog, boolean confirm) {
                        // The delete runs only when the user confirms. The dialog is dismissed
                        // only in that case here, and setCancelable lets the user dismiss it with
                        // back.
                        if (confirm) {
                            deleteCheck();
                            dialog.dismiss();
                        }
                    }
                });
                dg.setCancelable(true);
                dg.show();
                break;
            case R.id.text_more:
                // Swaps which of the two bottom buttons is visible and changes the header label to
                // match the new mode. No ticks are changed.
                if (isInDeleteMode) {
                    delete.setVisibility(View.GONE);
                    count.setVisibility(View.VISIBLE);
                    more.setText("管理");
                    isInDeleteMode = false;
                } else {
                    delete.setVisibility(View.VISIBLE);
                    count.setVisibility(View.GONE);
                    more.setText("完成");
                    isInDeleteMode = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds sell_price × count over the ticked items and writes the total and the ticked count to
     * the bottom bar. For example, a ticked 12.5 × 2 and a ticked 8 × 1 give 33.0, shown as
     * "33.00". The count is the number of ticked rows, not the number of copies. Every item must
     * have a "check" value, or unboxing the null will throw.
     */
    private void countAllPrice() {
        double total = 0;
        int checked = 0;
        for (HashMap<String, Object> map : dList) {
            if ((boolean) map.get("check")) {
                total = total + Double.valueOf(String.valueOf(map.get("sell_price"))) * Integer.valueOf(String.valueOf(map.get("count")));
                checked++;
            }
        }
        // The pattern keeps at least one integer digit and exactly two decimals, so a total of 0
        // shows as "0.00".
        DecimalFormat df = new DecimalFormat("######0.00");
        price = df.format(total);
        allPrice.setText("¥ " + price);
        count.setText("结算(" + checked + ")");
        delete.setText("删除(" + checked + ")");
    }

    /**
     * Ticks the select-all button only when the list is not empty and every item is ticked. An
     * empty list always leaves it unticked, so an empty cart never looks fully selected.
     */
    private void setAllCheckState() {
        if (dList.size() != 0) {
            boolean allCheck = true;
            for (HashMap<String, Object> h : dList) {
                if (!(boolean) h.get("check")) {
                    allCheck = false;
                    break;
                }
            }
            if (allCheck) {
                checkAll2.setChecked(true);
            } else {
                checkAll2.setChecked(false);
            }
        } else {
            checkAll2.setChecked(false);
        }
    }
}
