/*
 * Shows the number from the "phone" extra. On a tap with a non-blank password, it posts the number
 * and password through RequestX behind a progress HUD. If the reply succeeds, the user records are
 * written to the Utils preferences, the home page opens and both login screens finish. Any other
 * reply shows the server message, and a request error shows a network hint.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.app.banyuereading.utils.BasicUtils;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 登录第二步：LoginActivity 查到手机号已注册后，输入密码登录
 */
public class LoginNextActivity extends BaseActivity {
    public EditText password;
    public Button login;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_next);
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.phonenum)).setText(phone);
        password = findViewById(R.id.password);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so it does not cover the toast or the HUD.
                BasicUtils.closeInputMethod(LoginNextActivity.this, LoginNextActivity.this);
                // Utils.getText trims its result, so a password made only of spaces counts as
                // empty and is never sent.
                if (Utils.getText(password).equals("")) {
                    ToastUtil.showMessage("请输入密码");
                } else {
                    doLogin();
                }
            }
        });
    }

    private void doLogin() {
        // A new HUD is made for each attempt, and only onFinished below dismisses it, after
        // checking isShowing.
        SVProgressHUD svProgressHUD = new SVProgressHUD(LoginNextActivity.this);
        svProgressHUD.showWithStatus("登陆中......");
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/userLogin");
        requestParams.addBodyParameter("phonenum", phone);
        requestParams.addBodyParameter("password", Utils.getText(password));
        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String, Object> map = JSON.getRestMapData(result);
                // JSON stores every scalar as text, so a numeric 200 arrives as "200" and this
                // text match works whether the server sends the code as a number or a string.
                if (String.valueOf(map.get("code")).contains("200")) {
                    // getResultList accepts either an array or a single object. If the reply has
                    // no data entry, the text becomes "null" and the list is empty, so nothing is
                    // stored and the user stays on this screen with no message.
                    List<HashMap<String, Object>> list = JSON.getResultList(String.valueOf(map.get("data")));
                    for (HashMap<String, Object> data : list) {
                        Utils.setUserID(LoginNextActivity.this, String.valueOf(data.get("user_id")));
                        Utils.setUserIsLogin(LoginNextActivity.this, true);
                        // Only a realname_state of "2" stores true here, and only a deposit_state
                        // of "1" stores true on the next line; any other value, including a
                        // missing one, stores false.
                        Utils.setUserRealName(LoginNextActivity.this, "2".equals(String.valueOf(data.get("realname_state"))));
                        Utils.setUserDesipote(LoginNextActivity.this, "1".equals(String.valueOf(data.get("deposit_state"))));
                        Utils.setUserAcount(LoginNextActivity.this, Float.valueOf(String.valueOf(data.get("money"))));

                        startActivity(new Intent(LoginNextActivity.this, HomePageActivity.class));
                        // Finishing the first step as well means neither login screen stays on the
                        // back stack.
                        if (LoginActivity.loginActivity != null) {
                            LoginActivity.loginActivity.finish();
                        }
                        finish();
                    }
                } else {
                    ToastUtil.showMessage("登录失败：" + map.get("message"));
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (svProgressHUD.isShowing()) {
                    svProgressHUD.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessage("登录失败，请检查网络");
            }
        });
    }
}
