/*
 * Lets a signed-in user replace their phone number in two stages. The get-code button sends the
 * new number to the server, keeps the verification code from the reply, and starts a 60-second
 * countdown on the button. The submit button then checks the typed values against that stored code
 * and number. Next it confirms the password with the old number from the launching intent, and
 * only if that succeeds does it post the new number, code and user id. phonenumber and reqCode are
 * shared by the two click handlers, so a code must be requested before submit can pass, and
 * setResult(boolean) returns the outcome and closes the screen.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.utils.BasicUtils;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;
import com.altavik.im.ytx.common.dialog.ECProgressDialog;
import com.altavik.im.ytx.common.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class ModifyPhoneNumberActivity extends BaseActivity {

    private Context context;

    EditText password;
    EditText checkCode;
    EditText newPhoneNumber;
    Button getCheckCode;
    Button login;
    Toolbar toolbar;
    /**
     * Number that a code was last requested for; submit rejects any other number typed into the
     * field afterwards.
     */
    String phonenumber= "";
    /**
     * Verification code taken from the send-code reply; it stays empty until a reply arrives, and
     * submit compares the typed code to it exactly.
     */
    String reqCode="";
    String sendCodePhone="";

    /**
     * Current number, supplied by the caller under the oldPhone extra; it is sent with the
     * password for the login check.
     */
    String oldPhone="";

    /**
     * Shared by both requests; each click replaces it with a new dialog, and the callbacks dismiss
     * whichever dialog is current.
     */
    ECProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_number);

        // With no oldPhone extra, the screen shows an error message and sets RESULT_CANCELED.
        oldPhone=getIntent().getStringExtra("oldPhone");
        if (oldPhone==null){
            ToastUtil.showMessage("手机号码异常");
            setResult(RESULT_CANCELED);
            finish();
        }

        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Back navigation finishes with RESULT_CANCELED through the boolean overload below.
        toolbar.setNavigationOnClickListener(v -> setResult(false));
        init();
    }

    private void init() {
        password = findViewById(R.id.password);
        checkCode = findViewById(R.id.checkCode);
        getCheckCode  = findViewById(R.id.getCheckCode);
        newPhoneNumber = findViewById(R.id.newPhoneNumber);
        login = findViewById(R.id.login);

        getCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicUtils.closeInputMethod(ModifyPhoneNumberActivity.this,ModifyPhoneNumberActivity.this);
                // Only an entry of exactly 11 characters starts a request; anything else, empty
                // included, shows the enter-number snackbar.
                if (!Utils.getText(newPhoneNumber).equals("") && Utils.getText(newPhoneNumber).length()==11){
                    // Captured at click time, so if the field is edited later, submit fails the
                    // number-match check until a new code is requested.
                    phonenumber = Utils.getText(newPhoneNumber);
                    BasicUtils.closeInputMethod(ModifyPhoneNumberActivity.this,ModifyPhoneNumberActivity.this);
                    progressDialog = new ECProgressDialog(context, "发送验证码中......");
                    progressDialog.show();

                    RequestParams params = new RequestParams("http://203.0.113.1/app/sendVerificationCode");
                    params.addBodyParameter("phonenum",phonenumber);

                    RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
                                @Override
                                public void onResult(String result) {
                                    HashMap<String, Object> dMap = JSON.getResultMap(result);
                                    // Success means any code whose string form contains 200; a
                                    // missing code becomes the text null and fails.
                                    if (String.valueOf(dMap.get("code")).contains("200")) {
                                        List<HashMap<String, Object>> list = JSON.list(dMap);
                                        // Each entry in the returned list overwrites reqCode and
                                        // starts its own countdown timer, so the code from the
                                        // last entry is the one kept.
                                        for (HashMap<String, Object> map : list) {
                                            reqCode = String.valueOf(map.get("verificationCode"));
                                            sendCodePhone = phonenumber;

                                            // 60-second countdown before the code can be requested again
                                            final int[] delay = {0};
                                            // Timer ticks run on a background thread, so each tick
                                            // only posts a message, and the Handler created here
                                            // updates the button.
                                            final Timer timer = new Timer();
                                            final Handler handler = new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    // Worked trace: the first tick, one second after
                                                    // scheduling, sets delay to 1 and shows 59. Tick 58
                                                    // shows 2, and tick 59 cancels the timer and
                                                    // restores the label. The button is unclickable from
                                                    // the first tick until then.
                                                    delay[0]++;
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
                                            TimerTask task = new TimerTask() {
                                                @Override
                                                public void run() {
                                                    handler.sendEmptyMessage(0);
                                                }
                                            };
                                            // The first tick comes after 1000 ms and the rest
                                            // every 1000 ms, until the 59th tick cancels the
                                            // timer.
                                            timer.schedule(task, 1000, 1000);
                                        }
                                    } else {
                                        Snackbar.make(login, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    // Runs once the request is over; the guard skips a dialog that
                                    // is already closed.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }
                            }
                    );

                } else {
                    Snackbar.make(toolbar, "请输入手机号码", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicUtils.closeInputMethod(ModifyPhoneNumberActivity.this,ModifyPhoneNumberActivity.this);
                // Checks run in this order and stop at the first failure, so each tap shows only
                // one message.
                if (Utils.getText(password).equals("")) {
                    ToastUtil.showMessage("请输入密码");
                }else if (Utils.getText(newPhoneNumber).equals("")) {
                    ToastUtil.showMessage("请输入手机号码");
                }
                else if (Utils.getText(checkCode).equals("")) {
                    ToastUtil.showMessage("请输入验证码");
                }else  if (!Utils.getText(newPhoneNumber).equals(phonenumber)) {
                    ToastUtil.showMessage("验证码手机不匹配");
                }else  if (!Utils.getText(checkCode).equals(reqCode)) {
                    ToastUtil.showMessage("请输入正确的验证码");
                }
                else {
                    progressDialog = new ECProgressDialog(context, "验证中......");
                    progressDialog.show();
                    // Verify the password with the old number before updating to the new one
                    RequestParams params = new RequestParams("http://203.0.113.1/app/userLogin");
                    // The password is checked against the old number, not the new one.
                    params.addBodyParameter("phonenum",oldPhone);
                    params.addBodyParameter("password",Utils.getText(password));
                    RequestX.request(params, new Handler(), new RequestX.OnGetResultListener() {
                                @Override
                                public void onResult(String result) {
                                    // Dismissed as soon as the reply arrives, so the dialog is
                                    // gone before the second request starts; the guarded dismiss
                                    // in onFinished then does nothing.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    final HashMap<String, Object> map = JSON.getRestMapData(result);
                                    String code = String.valueOf(map.get("code"));
                                    String message = String.valueOf(map.get("message"));

                                    // Only a successful login leads to the update request;
                                    // otherwise the server message is shown after a failure
                                    // prefix.
                                    if (code.contains("200")) {

                                        // Second request: sends the new number, the typed code and
                                        // the stored user id, with no progress dialog.
                                        RequestParams params = new RequestParams("http://203.0.113.1/app/updateUserInfo");
                                        params.addBodyParameter("phonenum", phonenumber);
                                        params.addBodyParameter("smscode", Utils.getText(checkCode));
                                        params.addBodyParameter("user_id",
                                                Utils.getUserID(BasicHelper.getApplicationContext()));
                                        RequestX.request(params, new Handler(),
                                                new RequestX.OnGetResultListener() {
                                                    @Override
                                                    public void onResult(String result) {
                                                        HashMap<String, Object> map = JSON.getRestMapData(result);
                                                        String code = String.valueOf(map.get("code"));
                                                        String message = String.valueOf(map.get("message"));
                                                        if (code.contains("200")) {
                                                            Snackbar.make(toolbar, message, Snackbar.LENGTH_SHORT).show();
                                                            // Success finishes the screen with RESULT_OK and the
                                                            // new number in the phonenumber extra; failure keeps
                                                            // the screen open and shows the server message.
                                                            setResult(true);
                                                        } else {
                                                            Snackbar.make(toolbar, message, Snackbar.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinished() {

                                                    }

                                                    @Override
                                                    public void onError(Throwable ex, boolean isOnCallback) {

                                                    }

                                                    @Override
                                                    public void onCancelled(Callback.CancelledException cex) {

                                                    }
                                                }
                                        );
                                    } else {
                                        Snackbar.make(v, "修改失败："+message, Snackbar.LENGTH_LONG).show();
                                    }
                                }

                                @Override
                                public void onFinished() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    // Errors from the login request appear here, showing the
                                    // exception message after the failure prefix.
                                    Snackbar.make(v, "修改失败："+ex.getMessage(), Snackbar.LENGTH_LONG).show();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {

                                }
                            }
                    );
                }
            }
        });
    }

    /**
     * Overload of setResult: true returns RESULT_OK with the phonenumber extra, false returns
     * RESULT_CANCELED, and both then finish the activity.
     */
    public void setResult(boolean isOk){
        if(isOk){
            Intent intent = new Intent();
            intent.putExtra("phonenumber",phonenumber);
            setResult(RESULT_OK,intent);
    }else setResult(RESULT_CANCELED);
        finish();
    }
}
