/*
 * Changes the signed-in user's phone number in two steps. Tapping getCheckCode checks the new
 * number and asks the server about it. Only when the reply's code does not contain 200 does it
 * request a verification code, keep the returned code in reqCode and start a countdown of about a
 * minute on the button. Tapping the submit button checks the password, that the field still holds
 * the number the code was sent to, and that the typed code equals reqCode, then posts the change.
 * On success the login flag is cleared, the home and settings screens are closed, the login screen
 * opens and this screen finishes with the new number as its result.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class ModifyPhoneNumberActivity extends BaseActivity {

    private Button getCheckCode;
    private Button login;
    private EditText password;
    private EditText checkCode;
    private EditText newPhoneNumber;
    /**
     * The number the last code request was made for; submit compares the field against it, and it
     * becomes the result extra.
     */
    private String phonenumber = "";
    /**
     * Starts empty and is filled from the send-code reply, so until a code has arrived, a
     * non-empty typed code cannot match it.
     */
    private String reqCode = "";
    private ProgressDialog pd;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_modify_phone_number);
    }

    @Override
    public void initParams(Bundle params) {
        // Back finishes without calling setResult, leaving the Activity's default result,
        // RESULT_CANCELED.
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText("修改手机号");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        init();
    }

    /**
     * Binds the views and installs both click handlers; the handlers communicate through
     * phonenumber, reqCode and pd.
     */
    private void init() {
        password = findViewById(R.id.password);
        checkCode = findViewById(R.id.checkCode);
        getCheckCode = findViewById(R.id.getCheckCode);
        newPhoneNumber = findViewById(R.id.newPhoneNumber);
        login = findViewById(R.id.login);

        getCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phonenumber = Utils.getText(newPhoneNumber);
                // Any input other than exactly 11 characters is rejected before a request is made.
                if (phonenumber.equals("") || phonenumber.length() != 11) {
                    showToast("请输入正确的手机号码");
                } else {
                    // The dialog stays up across the check and the send-code requests; it is
                    // closed on the 200 branch, on either onError, or at the end of doSendCode's
                    // reply.
                    pd = ProgressDialog.show(ModifyPhoneNumberActivity.this, null, "请稍候...");
                    OkHttpUtils.post()
                            .url("http://203.0.113.10/app/checkPhonenum")
                            .addParams("phonenum", phonenumber)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    pd.cancel();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    HashMap<String, Object> map = JSON.getRestMapData(response);
                                    String code = String.valueOf(map.get("code"));
                                    String message = String.valueOf(map.get("message"));
                                    //返回200时只提示信息，不发送验证码
                                    if (code.contains("200")) {
                                        showToast(message);
                                        pd.cancel();
                                    } else {
                                        doSendCode(phonenumber);
                                    }
                                }
                            });
                }
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psd = Utils.getText(password);
                // Checks run in this order, so only the first problem found is reported.
                if (psd.equals("")) {
                    showToast("请输入密码");
                } else if (Utils.getText(newPhoneNumber).equals("")) {
                    showToast("请输入手机号码");
                } else if (Utils.getText(checkCode).equals("")) {
                    showToast("请输入验证码");
                } else if (!Utils.getText(newPhoneNumber).equals(phonenumber)) {
                    showToast("验证码手机不匹配");
                } else if (!Utils.getText(checkCode).equals(reqCode)) {
                    showToast("请输入正确的验证码");
                } else {
                    pd = ProgressDialog.show(ModifyPhoneNumberActivity.this, null, "验证中......");
                    OkHttpUtils.post()
                            .url("http://203.0.113.10/app/changeMobile")
                            .addParams("user_id", Utils.getUserID(ModifyPhoneNumberActivity.this))
                            .addParams("password", psd)
                            .addParams("newphonenum", phonenumber)
                            .addParams("smscode", reqCode)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    pd.cancel();
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    HashMap<String, Object> map = JSON.getRestMapData(response);
                                    String code = String.valueOf(map.get("code"));
                                    String message = String.valueOf(map.get("message"));
                                    if (code.contains("200")) {
                                        showToast(message + ",请用新手机号重新登录");
                                        //把当前状态改为未登录
                                        Utils.setUserIsLogin(ModifyPhoneNumberActivity.this, false);
                                        // The other screens are reached through their static
                                        // instance fields and closed directly, so only the newly
                                        // started login screen remains.
                                        HomeActivity.homeActivity.finish();
                                        SettingActivity.settingActivity.finish();
                                        startActivity(new Intent(ModifyPhoneNumberActivity.this, LoginActivity.class));
                                        // Calls the boolean overload below, which sets RESULT_OK
                                        // with the new number and finishes this screen.
                                        setResult(true);
                                    } else {
                                        //修改失败
                                        showToast("修改失败：" + message);
                                    }
                                    //解除进度条
                                    pd.cancel();
                                }
                            });
                }
            }
        });
    }

    /**
     * 发送获取验证码
     */
    private void doSendCode(String phonenumber) {
        // Parses its reply with getResultMap and JSON.list, not getRestMapData like the other
        // requests; both outcomes close the shared dialog.
        OkHttpUtils.post()
                .url("http://203.0.113.10/app/sendVerificationCode")
                .addParams("phonenum", phonenumber)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        //解除进度条
                        pd.cancel();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        HashMap<String, Object> dMap = JSON.getResultMap(response);
                        String code = String.valueOf(dMap.get("code"));
                        if (code.contains("200")) {
                            //验证码发送成功
                            List<HashMap<String, Object>> list = JSON.list(dMap);
                            // One countdown starts for each list entry, and reqCode ends up
                            // holding the last entry's code.
                            for (HashMap<String, Object> map : list) {
                                reqCode = String.valueOf(map.get("verificationCode"));

                                //每秒刷新一次按钮上的倒计时
                                final int[] delay = {0};
                                final Timer timer = new Timer();
                                // The no-argument Handler is bound to the current thread's looper;
                                // the timer thread only posts messages, and button updates happen
                                // in handleMessage.
                                final Handler handler = new Handler() {
                                    public void handleMessage(Message msg) {
                                        delay[0]++;
                                        // Tick 1 shows "59 秒后重新发送", tick 58 shows 2, and tick 59
                                        // stops the timer and restores the label, so 1 is never
                                        // shown.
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
                                    public void run() {
                                        handler.sendEmptyMessage(0);
                                    }
                                };
                                // The first tick fires after one second, then once every second
                                // until cancelled.
                                timer.schedule(timerTask, 1000, 1000);
                            }

                        } else {
                            //验证码发送失败
                            showToast(String.valueOf(dMap.get("message")));
                        }
                        //解除进度条
                        pd.cancel();
                    }
                });
    }

    /**
     * True stores phonenumber as the "phonenumber" extra with RESULT_OK, false gives
     * RESULT_CANCELED; both then finish the screen.
     */
    public void setResult(boolean isOk) {
        if (isOk) {
            Intent intent = new Intent();
            intent.putExtra("phonenumber", phonenumber);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
