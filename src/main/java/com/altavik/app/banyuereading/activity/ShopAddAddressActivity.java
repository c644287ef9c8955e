/*
 * Form for adding or editing a delivery address, chosen by the "type" launch parameter: "add" or
 * "edit". In edit mode initParams copies the existing values into fields and initView pre-fills
 * the inputs from them. checkHasEdit compares those same values with the inputs when the user
 * leaves. Saving validates four inputs in order, then posts to the insert or edit endpoint, and on
 * success returns RESULT_OK and finishes. The area is picked from a dialog that accepts only areas
 * in one city.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.ChooseAddressDialog;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.SureDialog;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 新增收货地址
 */
public class ShopAddAddressActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout chooseAere;
    private TextView ok;

    private TextView address;
    private EditText name;
    private EditText phone;
    private EditText addressdetail;

    /**
     * Either "add" or "edit"; any other value shows the form, but saving sends nothing.
     */
    private String type;
    /**
     * Set only in edit mode and sent with the edit request to name the record.
     */
    private String address_id;

    /**
     * The four fields below are the original values in edit mode and the baseline for
     * checkHasEdit; onClick's same-named locals shadow them, so saving never changes them.
     */
    private String nameStr;
    private String phoneStr;
    private String aereStr;
    private String addressStr;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_shop_add_address);
    }

    @Override
    public void initParams(Bundle params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(false);
        }
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode, back asks for confirmation when inputs differ from the originals;
                // in add mode it just closes.
                if (type.equals("edit")) {
                    checkHasEdit();
                } else {
                    finish();
                }
            }
        });
        ((TextView) this.findViewById(R.id.text_title)).setText("编辑地址");
        // params must carry a type, since it is dereferenced at once; edit mode also reads the
        // original values.
        type = params.getString("type");
        if(type.equals("edit")){
            address_id = params.getString("address_id");
            nameStr = params.getString("name");
            phoneStr = params.getString("phone");
            aereStr = params.getString("aere");
            addressStr = params.getString("address");
        }
    }

    @Override
    public void initView() {
        chooseAere = findViewById(R.id.shop_add_address_choose_aere);
        address = findViewById(R.id.shop_add_address_address);
        name = findViewById(R.id.shop_add_address_name);
        phone = findViewById(R.id.shop_add_address_phone);
        addressdetail = findViewById(R.id.shop_add_address_addressdetail);
        ok = findViewById(R.id.shop_add_address_keep);
        chooseAere.setOnClickListener(this);
        ok.setOnClickListener(this);

        if(type.equals("edit")){
            name.setText(nameStr);
            phone.setText(phoneStr);
            address.setText(aereStr);
            addressdetail.setText(addressStr);
        }
    }

    @Override
    public void initData() {
        getData();
    }
    private void getData() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_add_address_choose_aere:
                ChooseAddressDialog dialog = new ChooseAddressDialog(ShopAddAddressActivity.this, new ChooseAddressDialog.OnCloseListener() {
                    @Override
                    public void onClick(ChooseAddressDialog dialog, String str) {
                        // The chosen area must contain a fixed city name; otherwise a toast is
                        // shown and the dialog stays open for another choice.
                        if(!str.contains("武汉")){
                            showToast("仅限武汉市内配送");
                        }else {
                            address.setText(str);
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.shop_add_address_keep:
                // Each failed check breaks out of the switch, so only the first problem is
                // reported.
                String nameStr = Utils.getText(name);
                if (nameStr.equals("")) {
                    showToast("请输入姓名");
                    break;
                }
                String phoneStr = Utils.getText(phone);
                // The phone must be exactly 11 characters; for example, 10 digits are rejected.
                if (phoneStr.equals("") || phoneStr.length() != 11) {
                    showToast("请输入正确的手机号");
                    break;
                }
                String aereStr = Utils.getText(address);
                // The area needs at least 4 characters, so a 3-character area is rejected.
                if (aereStr.equals("")||aereStr.length()<4) {
                    showToast("请选择省市区");
                    break;
                }
                String addressStr = Utils.getText(addressdetail);
                // The detailed address also needs at least 4 characters.
                if (addressStr.equals("")|| addressStr.length()<4) {
                    showToast("请输入详细地址");
                    break;
                }
                if (type.equals("add")) {
                    addAddress(nameStr, phoneStr, aereStr, addressStr);
                } else if (type.equals("edit")) {
                    editAddress(nameStr, phoneStr, aereStr, addressStr);
                }
                break;
        }
    }


    /**
     * Sends the user's id with the form values; on success it shows the server message, sets
     * RESULT_OK and closes, and on a network error it shows the exception message.
     */
    private void addAddress(String nameStr, String phoneStr, String aereStr, String addressStr) {
        OkHttpUtils.post()
                .url("http://203.0.113.1/app/insertAddress")
                .addParams("user_id", Utils.getUserID(ShopAddAddressActivity.this))
                .addParams("receiver", nameStr)
                .addParams("phone", phoneStr)
                .addParams("area", aereStr)
                .addParams("address", addressStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    showToast(String.valueOf(dMap.get("message")));
                    setResult(RESULT_OK);
                    ShopAddAddressActivity.this.finish();
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }

    /**
     * Works like addAddress, but also sends address_id so the server updates that record.
     */
    private void editAddress(String nameStr, String phoneStr, String aereStr, String addressStr) {
        OkHttpUtils.post()
                .url("http://203.0.113.1/app/editAddress")
                .addParams("user_id", Utils.getUserID(ShopAddAddressActivity.this))
                .addParams("address_id", address_id)
                .addParams("receiver", nameStr)
                .addParams("phone", phoneStr)
                .addParams("area", aereStr)
                .addParams("address", addressStr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    showToast(String.valueOf(dMap.get("message")));
                    setResult(RESULT_OK);
                    ShopAddAddressActivity.this.finish();
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }

    /**
     * The hardware back key follows the same edit-aware path as the toolbar back button; other
     * keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnVal;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(type.equals("edit")){
                checkHasEdit();
            }else {
                finish();
            }
            returnVal = false;
        } else {
            returnVal = super.onKeyDown(keyCode, event);
        }
        return returnVal;
    }

    /**
     * Checks name, phone, area and detail against the originals in that order; the first
     * difference shows the confirmation, and if none differ it finishes. For example, if only the
     * phone changed, the dialog appears.
     */
    private void checkHasEdit(){
        if (!nameStr.equals(Utils.getText(name))) {
            showTips();
        } else if (!phoneStr.equals(Utils.getText(phone))) {
            showTips();
        } else if (!aereStr.equals(Utils.getText(address))) {
            showTips();
        } else if (!addressStr.equals(Utils.getText(addressdetail))) {
            showTips();
        } else {
            finish();
        }
    }

    /**
     * Confirming dismisses the dialog and closes the screen; declining leaves the form open with
     * its inputs kept.
     */
    private void showTips() {
        SureDialog dg = new SureDialog(ShopAddAddressActivity.this, "修改了信息未保存，确认返回吗？", R.style.dialog, new SureDialog.OnCloseListener() {
            @Override
            public void onClick(SureDialog dialog, boolean confirm) {
                if (confirm) {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dg.setCancelable(true);
        dg.show();
    }
}
