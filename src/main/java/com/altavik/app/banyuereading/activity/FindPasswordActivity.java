/*
 * Resets a forgotten password by SMS verification in two steps. The get-code button checks that
 * the phone number has 11 characters and asks the server whether it is accepted; on success
 * doSendCode requests a code, stores it in reqCode and starts a resend countdown. The submit
 * button needs all three fields filled in and the typed code equal to reqCode, then posts the
 * phone, new password and code; success shows the message and finishes. One progress dialog field,
 * pd, is opened by each click handler and cancelled by whichever callback ends that chain.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class FindPasswordActivity extends BaseActivity {
    private EditText phonenum;
    private EditText checkCode;
    private EditText password;
    private Button getCheckCode;
    private Button login;
    private ProgressDialog pd;
    /**
     * Empty until a code arrives. Blank input is rejected before the comparison, so submitting
     * cannot pass before doSendCode has set this.
     */
    private String reqCode = "";
    /**
     * Captured when the get-code button is tapped; the submit request sends this value, not the
     * current field text.
     */
    private String phone = null;
    private RequestCall call,call2,call3;


    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_find_password);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initView() {
        password = findViewById(R.id.password);
        phonenum = findViewById(R.id.phonenum);
        checkCode = findViewById(R.id.checkCode);
        getCheckCode = findViewById(R.id.getCheckCode);
        login = findViewById(R.id.login);
    }

    @Override
    public void initData() {
        init();
    }


    private void init(){
        getCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = Utils.getText(phonenum);
                if (phone.equals("") || phone.length() != 11)showToast("请输入正确的手机号码");
                else {
                    // The dialog stays open across both requests when the number is accepted;
                    // doSendCode's callbacks cancel it.
                    pd = ProgressDialog.show(FindPasswordActivity.this,null,"请稍候...");
                    call = OkHttpUtils.post().url("http://203.0.113.10/app/checkPhonenum")
                            .addParams("phonenum",phone)
                            .build();
                    call.execute(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            pd.cancel();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String,Object> map = JSON.getRestMapData(response);
                            String code=String.valueOf(map.get("code")),msg = String.valueOf(map.get("message"));
                            // On success the dialog is left open and handed on to doSendCode; on
                            // failure it is cancelled here.
                            if (code.contains("200")){
                                doSendCode(phone);
                            }else {
                               showToast(msg);
                                pd.cancel();
                            }
                        }
                    });

                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First all three fields must be non-empty, then the typed code must match reqCode
                // exactly.
                if (Utils.getText(phonenum).equals("") || Utils.getText(password).equals("") || Utils.getText(checkCode).equals(""))showToast("请输入完整信息");
                else if (!Utils.getText(checkCode).equals(reqCode))showToast("请输入正确的验证码");
                else {
                    pd = ProgressDialog.show(FindPasswordActivity.this,null,"注册中...");
                    // Uses the phone saved at get-code time together with the stored reqCode.
                    call2 = OkHttpUtils.post()
                            .url("http://203.0.113.10/app/backPassword")
                            .addParams("phonenum",phone)
                            .addParams("newpassword",Utils.getText(password))
                            .addParams("smscode",reqCode)
                            .build();
                    call2.execute(new StringCallback() {
                        @Override
                        public void onError(okhttp3.Call call, Exception e, int id) {
                            pd.cancel();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String,Object> map = JSON.getRestMapData(response);
                            String code=String.valueOf(map.get("code")),msg = String.valueOf(map.get("message"));
                            if (code.contains("200")){
                                showToast(msg);
                                finish();
                            }
                            else {
                                showToast(msg);
                            }
                            // Cancelled after either branch, once the toast has been shown.
                            pd.cancel();
                        }
                    });
                }
            }
        });
    }
    private void doSendCode(String phone){
        call3 = OkHttpUtils.post().url("http://203.0.113.10/app/sendVerificationCode")
                .addParams("phonenum",phone)
                .build();
        call3.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pd.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    // Each list entry overwrites reqCode and starts its own timer, so the last
                    // entry's code is the one submit checks against.
                    List<HashMap<String, Object>> list = JSON.list(dMap);
                    for (HashMap<String, Object> map : list
                            ) {
                        reqCode = String.valueOf(map.get("verificationCode"));
                        // Resend countdown, ticking once per second
                        final int delay[] = {0};
                        final Timer timer = new Timer();
                        // The Timer's task runs on a background thread, so it only posts a message
                        // here and this Handler changes the button.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                delay[0]++;
                                // Tick n shows 60−n seconds: the label reads 59 at the first
                                // second down to 2 at the 58th, and the 59th tick stops the timer
                                // and re-enables the button.
                                if (delay[0] >= 59) {
                                    timer.cancel();
                                    getCheckCode.setClickable(true);
                                    getCheckCode.setText("获取验证码");
                                } else {
                                    getCheckCode.setText((60 - delay[0]) + " 秒后重新发送");
                                    getCheckCode.setClickable(false);
                                }
                            }
                        };
                        final TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(0);
                            }
                        };
                        // The first tick comes after 1000 ms, then one every 1000 ms.
                        timer.schedule(timerTask, 1000, 1000);
                    }
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
                // Closes the dialog opened by the get-code click, whether or not a code was sent.
                pd.cancel();
            }
        });
    }


}
