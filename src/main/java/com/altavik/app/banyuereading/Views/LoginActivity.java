/*
 * Takes a phone number and sends the user either to the next login step or to registration. init
 * hides the password, forgot-password and register views, leaving the number field and the login
 * button. The button checks the number locally, then posts it and shows a progress HUD until the
 * request finishes. A reply code containing "200" opens LoginNextActivity and any other code opens
 * RegisterActivity, both with the number passed as "phone". onCreate also asks PermissionUtils for
 * several permissions and passes the results back to it.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.activity.RegisterActivity;
import com.altavik.app.banyuereading.utils.BasicUtils;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.im.ytx.common.utils.PermissionUtils;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class LoginActivity extends BaseActivity {
    public EditText username;
    public Button login;
    /**
     * Static field pointing at the most recently created instance, set in onCreate.
     */
    public static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginActivity = this;
        init();

        PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
    }

    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results back to PermissionUtils with the same grant callback that was used
        // when the permissions were requested.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    private void init() {
        username = findViewById(R.id.username);
        findViewById(R.id.password).setVisibility(View.GONE);
        findViewById(R.id.forgetpsd).setVisibility(View.GONE);
        findViewById(R.id.toregister).setVisibility(View.GONE);
        login = findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The soft keyboard is closed before validation, so it is already down whether a
                // toast or the HUD follows.
                BasicUtils.closeInputMethod(LoginActivity.this, LoginActivity.this);
                // Only emptiness and length are checked: an empty field prompts for a number, and
                // any length other than 11 is rejected, e.g. the 10-character "1380013800".
                if (Utils.getText(username).equals("")) {
                    ToastUtil.showMessage("请输入手机号码");
                } else if (Utils.getText(username).length() != 11) {
                    ToastUtil.showMessage("请输入正确的手机号码");
                } else {
                    SVProgressHUD svProgressHUD = new SVProgressHUD(LoginActivity.this);
                    svProgressHUD.showWithStatus("登陆中......");
                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/checkPhonenum");
                    // The number is sent as a body parameter named phonenum.
                    requestParams.addBodyParameter("phonenum", Utils.getText(username));
                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {

                        @Override
                        public void onResult(String result) {

                            HashMap<String, Object> map = JSON.getRestMapData(result);
                            String code = String.valueOf(map.get("code"));
                            String message = String.valueOf(map.get("message"));

                            // A code such as "200" leads to LoginNextActivity; any other code,
                            // including "null" when the reply has none, leads to RegisterActivity.
                            if (code.contains("200")) {
                                Intent intent = new Intent(LoginActivity.this, LoginNextActivity.class);
                                // The number is read from the field again when the reply arrives,
                                // so it reflects the field's contents at that moment.
                                intent.putExtra("phone", Utils.getText(username));
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                intent.putExtra("phone", Utils.getText(username));
                                startActivity(intent);
                            }
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // The HUD is dismissed once the request completes.
                            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                                svProgressHUD.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }
            }
        });
    }
}
