/*
 * Shows the user's shipping addresses, fetched from the server, in a pull-to-refresh list where
 * each row can be deleted, made the default or edited, and a button opens the screen for adding a
 * new one. When started with type "order", tapping a row sends that address back to the caller and
 * closes this screen. getData rebuilds the adapter on each successful load. Its click handlers,
 * setDefoultAddress and deleteAddress all index into the shared dList and adapter by row position.
 * When the add or edit screen returns RESULT_OK, the list is reloaded.
 */
package com.altavik.app.banyuereading.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.adapter.ShopAddressListAdapter;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.SureDialog;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class ShopAddressListActivity extends BaseActivity
{
    private RecyclerView suggestion;
    private TextView add;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView.LayoutManager layoutManager;
    private ShopAddressListAdapter adapter;
    /**
     * Only the value "order" changes behaviour, by enabling row taps that return an address. Any
     * other value, including null when the extra is absent, gives plain management mode.
     */
    private String type; //用于区分是订单还是管理
    private List<HashMap<String, Object>> dList;
    
    @Override
    protected void setLayout()
    {
        setContentView(R.layout.activity_shop_address_list);
    }
    
    @Override
    public void initParams(Bundle params)
    {
        // The transparent status bar is only requested on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            //设置状态栏透明
            steepStatusBar(false);
        }
        
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        ((TextView)findViewById(R.id.text_title)).setText("管理地址");
        type = params.getString("type");
    }
    
    @Override
    public void initView()
    {
        suggestion = findViewById(R.id.suggestion);
        add=findViewById(R.id.shop_address_list_add);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // A vertical list in normal top-to-bottom order.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        suggestion.setLayoutManager(layoutManager);
        // A pull gesture reloads the whole list from the server.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                getData();
            }
        });
       add.setOnClickListener(new View.OnClickListener() {       //添加地址
           @Override
           public void onClick(View v) {
               Intent intent = new Intent(ShopAddressListActivity.this, ShopAddAddressActivity.class);
               intent.putExtra("type", "add");
               // The request code 200 is not checked on return; onActivityResult reloads for any
               // RESULT_OK.
               ShopAddressListActivity.this.startActivityForResult(intent, 200);
           }
       });
    }
    
    @Override
    public void initData()
    {
        // getData uses swipeRefreshLayout, so initView must have run before this.
        getData();
    }
    
    /**
     * Shows the refresh spinner unless a pull gesture already did, posts the user id, and on
     * success replaces dList and builds a fresh adapter with its listeners. Both callbacks turn
     * the spinner off again, so a failed request does not leave it spinning.
     */
    private void getData()
    {
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        OkHttpUtils.post().url("http://203.0.113.10/app/addressList").addParams("user_id", Utils.getUserID(this)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                // Success is a substring test on the code's text, so a code of 200 passes and the
                // list is rebuilt. Otherwise the server's message is shown and the old list stays.
                if (String.valueOf(dMap.get("code")).contains("200"))
                {
                    dList = JSON.getResultList(String.valueOf(dMap.get("data")));
                    adapter = new ShopAddressListAdapter(ShopAddressListActivity.this, dList);
                    // Row taps are wired only in order mode. In management mode, only the child
                    // buttons of a row react.
                    if ("order".equals(type))
                    {
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // The result reuses the intent that launched this screen, so its
                                // original extras, such as "type", go back along with the address
                                // fields.
                                Intent intent = getIntent();
                                intent.putExtra("address_id", String.valueOf(dList.get(position).get("address_id")));
                                intent.putExtra("name", String.valueOf(dList.get(position).get("receiver")));
                                intent.putExtra("phone", String.valueOf(dList.get(position).get("phone")));
                                // Area and street are joined with no separator, so area "A" and
                                // address "B" come back as "AB".
                                intent.putExtra("address", dList.get(position).get("area") + "" + dList.get(position).get("address"));
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                    adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                            switch (view.getId()) {
                                case R.id.shop_address_item_delede:     //删除地址
                                    // The delete request is sent only when the user confirms in
                                    // the dialog.
                                    SureDialog dg = new SureDialog(ShopAddressListActivity.this, "确定删除收货地址？", R.style.dialog, new SureDialog.OnCloseListener() {
                                        @Override
                                        public void onClick(SureDialog dialog, boolean confirm) {
                                            if (confirm) {
                                                deleteAddress(position);
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                                    dg.setCancelable(true);
                                    dg.show();
                                    break;
                                case R.id.shop_address_item_check_click:    //设置为默认地址
                                    // The radio button is looked up inside the clicked child view.
                                    // A request is sent only when this row is not already the
                                    // default, so tapping the current default does nothing.
                                    RadioButton rd = view.findViewById(R.id.shop_address_item_check);
                                    if (!rd.isChecked()) {
                                        setDefoultAddress(position);
                                    }
                                    break;
                                case R.id.shop_address_item_edit://编辑地址
                                    // Opens the same add screen in edit mode with the row's
                                    // current values. The area is passed under the key "aere" as
                                    // written.
                                    Intent intent = new Intent(ShopAddressListActivity.this, ShopAddAddressActivity.class);
                                    intent.putExtra("type", "edit");
                                    intent.putExtra("address_id", String.valueOf(dList.get(position).get("address_id")));
                                    intent.putExtra("name", String.valueOf(dList.get(position).get("receiver")));
                                    intent.putExtra("phone", String.valueOf(dList.get(position).get("phone")));
                                    intent.putExtra("aere", String.valueOf(dList.get(position).get("area")));
                                    intent.putExtra("address", String.valueOf(dList.get(position).get("address")));
                                    // Request code 300 gets the same reload-on-OK handling as the
                                    // add request.
                                    startActivityForResult(intent, 300);
                                    break;
                            }
                        }
                    });
                    suggestion.setAdapter(adapter);
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    //设置默认地址
    private void setDefoultAddress(final int position)
    {
        // Posts the user id and the chosen row's address_id. On success it updates the local rows
        // to match instead of reloading.
        OkHttpUtils.post().url("http://203.0.113.10/app/isDefault").addParams("user_id", Utils.getUserID(this)).addParams("address_id", String.valueOf(dList.get(position).get("address_id"))).build().execute(new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id)
            {
                // A network failure shows only the exception message, and the list is unchanged.
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id)
            {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200"))
                {
                    // All rows are cleared first so that only one stays marked. For example, with
                    // three rows and the third chosen, the flags end as "0", "0", "1".
                    for (HashMap<String,Object> item : dList){
                        item.put("isdefault","0");
                    }
                    dList.get(position).put("isdefault","1");
                    // A full redraw is needed because every row's radio button may have changed.
                    adapter.notifyDataSetChanged();
                    showToast(String.valueOf(dMap.get("message")));
                }else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });

    }
//删除地址
    private void deleteAddress(final int position)
    {
        // Posts the user id and the address_id of the row at the position captured when the delete
        // was tapped.
        OkHttpUtils.post().url("http://203.0.113.10/app/deleteAddress").addParams("user_id",Utils.getUserID(this)).addParams("address_id",String.valueOf(dList.get(position).get("address_id"))).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200"))
                {
                    // The row is removed locally by position after the server reports success, so
                    // no reload is made.
                    adapter.remove(position);
                    showToast(String.valueOf(dMap.get("message")));
                }else {
                    // On a non-success code, the row stays and the server's message is shown.
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add (200) and edit (300) screens come back here. Any OK result refetches the
        // full list, and a cancelled one leaves it as it is.
        if(resultCode == Activity.RESULT_OK){        //更新数据
            getData();
        }

    }
}
