/*
 * Runs the phone-number login screen. A tap on the login button checks the two fields, disables
 * the inputs and shows a progress dialog, then asks the server to check the number. If that
 * reply's code contains 200, doLogin sends the actual login request. Both requests share the
 * dialog pd and the name and psd values captured at tap time, and each failure path turns the
 * button and both inputs back on. A successful login stores the returned user record through Utils
 * and replaces this screen with the home screen; onPause cancels any request still pending.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Static handle to the running instance, assigned in initParams so other screens can reach it;
     * each new instance overwrites it.
     */
    public static LoginActivity loginActivity;
    private EditText username;
    private EditText password;
    private Button login;
    private TextView forgetpsd;
    private TextView toregist;
    /**
     * Captured from the inputs on every login tap and read later by the check-number callback when
     * it calls doLogin.
     */
    private String name;
    private String psd;
    private ProgressDialog pd;
    /**
     * Both requests are kept in fields so onPause can cancel them.
     */
    private RequestCall call;
    private RequestCall call2;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initParams(Bundle params) {
        loginActivity = this;
    }

    @Override
    public void initView() {
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        forgetpsd = findViewById(R.id.forgetpsd);
        toregist = findViewById(R.id.toregister);
    }

    @Override
    public void initData() {
        init();
    }

    private void init() {
        login.setOnClickListener(new View.OnClickListener() {
            //登录
            @Override
            public void onClick(View view) {
                name = Utils.getText(username);//获取输入框的电话号码
                psd = Utils.getText(password);//获取输入框的密码
                // The empty string also fails the length test; any input that is not exactly 11
                // characters, for example a 10-digit number, stops here with a toast.
                if (name.equals("") || name.length() != 11) {
                    showToast("请输入正确的手机号码");
                } else if (psd.equals("")) {
                    showToast("请输入密码");
                } else {
                    // Locking the button and inputs keeps a second tap from starting a parallel
                    // request and keeps the number from changing while it is checked.
                    login.setClickable(false);
                    username.setEnabled(false);
                    password.setEnabled(false);
                    pd = ProgressDialog.show(LoginActivity.this, null, "登录中...");
                    // The number is read again from the field, which is now disabled, so it equals
                    // name.
                    call = OkHttpUtils.post()
                            .url("http://203.0.113.10/app/checkPhonenum")
                            .addParams("phonenum", Utils.getText(username))
                            .tag(this)
                            .build();
                    call.execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            pd.cancel();
                            login.setClickable(true);
                            username.setEnabled(true);
                            password.setEnabled(true);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            HashMap<String, Object> map = JSON.getRestMapData(response);
                            String code = String.valueOf(map.get("code"));
                            String message = String.valueOf(map.get("message"));

                            // A substring test, so "200" passes and so would a code such as
                            // "2000"; the login request reuses the name and psd captured at tap
                            // time.
                            if (code.contains("200")) {
                                doLogin(name, psd);
                            } else {
                                showToast(message);
                                login.setClickable(true);
                                username.setEnabled(true);
                                password.setEnabled(true);
                            }
                            // The dialog is cancelled here on both branches, before the login
                            // reply arrives; doLogin's callbacks cancel it again.
                            pd.cancel();
                        }
                    });
                }
            }
        });
        forgetpsd.setOnClickListener(new View.OnClickListener() {
            //跳转到找回密码界面
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                startActivity(mIntent);
            }
        });
        toregist.setOnClickListener(new View.OnClickListener() {
            //跳转到注册界面
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(mIntent);

            }
        });


    }

    /**
     * 用户登录
     */
    private void doLogin(String name, String psd) {
        // Sends the number and password; unlike the check request, no tag is set.
        call2 = OkHttpUtils.post()
                .url("http://203.0.113.10/app/userLogin")
                .addParams("phonenum", name)
                .addParams("password", psd)
                .build();
        call2.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pd.cancel();
                login.setClickable(true);
                username.setEnabled(true);
                password.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> map = JSON.getRestMapData(response);
                String code = String.valueOf(map.get("code"));
                String message = String.valueOf(map.get("message"));

                if (code.contains("200")) {
                    showToast("登录成功！");
                    // The data value is turned back into a string and parsed as a list, and each
                    // entry is handled as a user record.
                    List<HashMap<String, Object>> list = JSON.getResultList(String.valueOf(map.get("data")));
                    for (int i = 0; i < list.size(); i++) {
                        HashMap<String, Object> data = list.get(i);
                        String user_id = String.valueOf(data.get("user_id"));
                        //把user_id的值保存本地
                        Utils.setUserID(LoginActivity.this, user_id);
                        //把当前状态改为已登录
                        Utils.setUserIsLogin(LoginActivity.this, true);
                        //把是否认证的状态保存值把本地
                        Utils.setUserRealName(LoginActivity.this, "2".equals(String.valueOf(data.get("realname_state"))));
                        // Only the exact string "2" marks real-name status as true above, and only
                        // "1" marks the deposit as paid here.
                        Utils.setUserDesipote(LoginActivity.this, "1".equals(String.valueOf(data.get("deposit_state"))));
                        // A missing money key becomes the string "null", which Float.valueOf
                        // rejects with a NumberFormatException.
                        Utils.setUserAcount(LoginActivity.this, Float.valueOf(String.valueOf(data.get("money"))));

                        //跳转到首页
                        Intent mIntent = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(mIntent);
                        //关闭本页界面
                        finish();
                    }
                } else {
                    showToast("登录失败：" + message);
                }
                // Runs after both success and failure, so the dialog is closed and the inputs are
                // re-enabled either way.
                pd.cancel();
                login.setClickable(true);
                username.setEnabled(true);
                password.setEnabled(true);
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Each request is cancelled when the screen leaves the foreground, and the field is
        // cleared so a later pause does not cancel it twice.
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (call2 != null) {
            call2.cancel();
            call2 = null;
        }
    }
}
