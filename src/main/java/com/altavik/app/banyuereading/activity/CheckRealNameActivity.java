/*
 * Collects a user's real name and ID-card number and submits them for identity verification. The
 * submit listener is attached in init, which initData calls after initView has bound the input
 * fields. On success the verified flag is stored locally, RESULT_OK is set and the screen closes,
 * so a caller that started it for a result can tell the check passed.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class CheckRealNameActivity extends BaseActivity {

    private Button submit;
    private EditText realName;
    private EditText idCard;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_check_real_name);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText("实名认证");
    }

    @Override
    public void initView() {
        realName = findViewById(R.id.realName);
        idCard = findViewById(R.id.idCard);
        submit = findViewById(R.id.submit);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        // Both fields must be non-empty. The name is checked first, so an empty form reports only
        // the missing name.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getText(realName).equals("")) {
                    showToast("请输入真实姓名");
                } else if (Utils.getText(idCard).equals("")) {
                    showToast("请输入身份证号码");
                } else {
                    // 提交
                    updateReal();
                }
            }
        });
    }

    /**
     * Posts the user id with the entered name and ID number, read from the fields at send time.
     */
    private void updateReal() {
        OkHttpUtils
                .post()
                .url("http://203.0.113.1/app/realname")
                .addParams("user_id", Utils.getUserID(CheckRealNameActivity.this))
                .addParams("name", Utils.getText(realName))
                .addParams("idcard", Utils.getText(idCard))
                .build()
                .execute(new StringCallback() {
                    // A network failure is ignored, and the form stays open for another try.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        // Only a code containing "200" counts as success. Any other code shows the
                        // server message and leaves the form open.
                        if (String.valueOf(dMap.get("code")).contains("200")) {
                            // The local flag is written before finishing, so later screens that
                            // read it see the new state.
                            Utils.setUserRealName(CheckRealNameActivity.this, true);
                            showToast(String.valueOf(dMap.get("message")));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(String.valueOf(dMap.get("message")));
                        }
                    }
                });
    }
}
