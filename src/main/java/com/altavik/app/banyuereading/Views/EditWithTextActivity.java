/*
 * Serves as a single editing screen for four profile tasks, chosen by the int "inType" extra:
 * editing a text field, choosing sex, toggling a message-reminder switch and changing the
 * password. onCreate reads the extras, calls init and then sets the heading from "subType". init
 * finds the views, shows only the panel for the current mode and installs the OK handler. The OK
 * handler validates the input for that mode and sends it to the server, except in switch mode,
 * which stores the flag locally. Updates that succeed set RESULT_OK before closing, and the back
 * arrow sets RESULT_CANCELED, so the launching screen can tell whether anything changed.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.utils.BasicUtils;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.HashMap;

import org.xutils.http.RequestParams;

public class EditWithTextActivity extends BaseActivity {
    // inType
    public static final int TYPE_CONTENT_EDITOR = 0;
    public static final int TYPE_SEX_SELECTOR = 1;
    public static final int TYPE_SWITCH_SELECTOR = 2;
    public static final int TYPE_PASSWORD_RESET = 3;
    public enum EditorType {
        type_content_editor,type_sex_selector,type_switch_selector,type_password_reset};
    public int inType = TYPE_CONTENT_EDITOR;
    /**
     * Shown as the snackbar message when OK is pressed with an empty text field.
     */
    public CharSequence hintText = "";
    /**
     * In text mode, the value is both the name of the parameter sent to the server and the key
     * that picks the heading ("user_name" or "email").
     */
    public String subType = "";
    String defaultText = "";
    /**
     * Preselects a sex radio button, but only when it exactly matches one of the two values
     * compared in init.
     */
    String defaultSelector = "";

    Toolbar toolbar;
    EditText contentEditor;
    RadioGroup sexGroup;
    RadioButton sexMale;
    RadioButton sexFemale;
    LinearLayout setPasswordPanel;
    EditText oldPassword;
    EditText newPassword;
    Button ok;
    Context context;
    Switch dialogSwitch;
    TextView EditTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_with_text);
        context = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Closing through the arrow reports RESULT_CANCELED, so the caller does not reload
        // anything.
        toolbar.setNavigationOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // An intent without "inType" opens the text editor.
        inType = getIntent().getIntExtra("inType", TYPE_CONTENT_EDITOR);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        subType = getIntent().getStringExtra("subType");
        hintText = getIntent().getCharSequenceExtra("hintText");
        defaultText = getIntent().getStringExtra("defaultText");
        defaultSelector = getIntent().getStringExtra("defaultSelector");
        // init must run first because it looks up EditTitle. The switch that follows therefore
        // overrides the heading visibility that init set, showing it for "user_name" and "email"
        // in any mode.
        init();
        switch (subType){
            case "user_name":
                EditTitle.setVisibility(View.VISIBLE);
                EditTitle.setText("修改用户名");
                break;
            case "email":
                EditTitle.setVisibility(View.VISIBLE);
                EditTitle.setText("修改邮箱");
                break;
            default:
                EditTitle.setVisibility(View.GONE);
                break;
        }

    }

    private void init(){
        EditTitle = findViewById(R.id.EditTitle);
        contentEditor = findViewById(R.id.contentEditor);
        sexGroup = findViewById(R.id.sexGroup);
        sexMale = findViewById(R.id.sexMale);
        sexFemale = findViewById(R.id.sexFemale);
        setPasswordPanel = findViewById(R.id.setPasswordPanel);
        oldPassword = findViewById(R.id.oldPassword);
        newPassword = findViewById(R.id.newPassword);
        dialogSwitch = findViewById(R.id.dialogSwitch);
        ok = findViewById(R.id.ok);
        // Prefills the editor and places the cursor at the end. The try block ignores any failure
        // while doing so.
        contentEditor.setText(defaultText);
        try {
            // 设置光标位置
            contentEditor.setSelection(contentEditor.getText().toString().length());
        }catch (Exception e){}

        // Tapping the whole row checks its own button and clears the other one, so exactly one of
        // the two is checked after any tap.
        findViewById(R.id.linear_male).setOnClickListener(v -> {
            sexMale.setChecked(true);
            sexFemale.setChecked(false);
        });
        findViewById(R.id.linear_female).setOnClickListener(v -> {
            sexMale.setChecked(false);
            sexFemale.setChecked(true);
        });
        // A value matching neither option leaves both buttons unchecked, and sex mode then treats
        // that as the second option.
        if(defaultSelector != null){
            if(defaultSelector.equals("男")){
                sexMale.setChecked(true);
                sexFemale.setChecked(false);
            }else if(defaultSelector.equals("女")){
                sexMale.setChecked(false);
                sexFemale.setChecked(true);
            }
        }
        // Shows exactly one input panel for each known mode. An unknown mode only hides the
        // heading and leaves the layout's default visibility.
        switch (inType){
            case TYPE_CONTENT_EDITOR:
                contentEditor.setVisibility(View.VISIBLE);
                sexGroup.setVisibility(View.GONE);
                setPasswordPanel.setVisibility(View.GONE);
                dialogSwitch.setVisibility(View.GONE);
                contentEditor.setMaxWidth(10);
                EditTitle.setVisibility(View.GONE);
                break;
            case TYPE_SEX_SELECTOR:
                contentEditor.setVisibility(View.GONE);
                sexGroup.setVisibility(View.VISIBLE);
                setPasswordPanel.setVisibility(View.GONE);
                dialogSwitch.setVisibility(View.GONE);
                EditTitle.setVisibility(View.GONE);
                EditTitle.setText("修改性别");
                break;
            case TYPE_SWITCH_SELECTOR:
                contentEditor.setVisibility(View.GONE);
                sexGroup.setVisibility(View.GONE);
                setPasswordPanel.setVisibility(View.GONE);
                dialogSwitch.setVisibility(View.VISIBLE);
                EditTitle.setVisibility(View.GONE);
                break;
            case TYPE_PASSWORD_RESET:
                contentEditor.setVisibility(View.GONE);
                sexGroup.setVisibility(View.GONE);
                setPasswordPanel.setVisibility(View.VISIBLE);
                dialogSwitch.setVisibility(View.GONE);
                EditTitle.setVisibility(View.GONE);
                break;
            default:
                EditTitle.setVisibility(View.GONE);
                break;
        }
        ok.setOnClickListener(v -> {
            // 关闭键盘
            if(inType != TYPE_SEX_SELECTOR)
                try {BasicUtils.closeInputMethod(EditWithTextActivity.this,EditWithTextActivity.this);}catch (Exception e){}
            switch (inType){
                case TYPE_CONTENT_EDITOR:
                    // A field of only spaces counts as empty, because the text is trimmed first.
                    if (contentEditor.getText().toString().trim().equals("")) {
                        Snackbar.make(toolbar, hintText, Snackbar.LENGTH_SHORT).show();
                    }else {
                        // An email is checked against Android's built-in address pattern before
                        // sending.
                        if(subType.equals("email")){
                            if(!Patterns.EMAIL_ADDRESS.matcher(Utils.getText(contentEditor)).matches()){
                                Snackbar.make(toolbar, "请输入正确的邮箱地址", Snackbar.LENGTH_SHORT).show();
                                // This break leaves the whole mode switch, so invalid input never
                                // reaches the request below.
                                break;
                            }
                        }else if(subType.equals("user_name")){
                            // The length is measured before trimming, so 11 characters are
                            // rejected even if some of them are spaces.
                            if(contentEditor.getText().length()>10){
                                Snackbar.make(toolbar, "用户名不可超过十位", Snackbar.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/updateUserInfo");
                        // The parameter name is subType itself. For example, subType "email" sends
                        // email=<trimmed text> along with the user id.
                        requestParams.addParameter(subType, contentEditor.getText().toString().trim());
                        requestParams.addParameter("user_id", Utils.getUserID(context));
                        RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                            @Override
                            public void onResult(String result) {
                                HashMap<String, Object> dMap = JSON.getResultMap(result);
                                // On success the screen sets RESULT_OK before finish, so the
                                // caller knows to reload. Failures keep the screen open with the
                                // server's message.
                                if (String.valueOf(dMap.get("code")).contains("200")) {
                                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                            }
                        });
                    }
                    break;
                case TYPE_SEX_SELECTOR:
                    RequestParams requestParams = new RequestParams("http://203.0.113.10/app/updateUserInfo");
                    // Sends the first value when the male button is checked. Anything else sends
                    // the second value, including the case where neither button is checked.
                    requestParams.addParameter("sex", sexMale.isChecked() ? "男" : "女");
                    requestParams.addParameter("user_id", Utils.getUserID(context));
                    RequestX.request(requestParams, new Handler(), new RequestX.OnGetResultListener() {
                        @Override
                        public void onResult(String result) {
                            HashMap<String, Object> dMap = JSON.getResultMap(result);
                            if (String.valueOf(dMap.get("code")).contains("200")) {
                                Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();

                            }
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                        }
                    });
                    break;
                case TYPE_SWITCH_SELECTOR:
                    // Switch mode makes no request and stores the flag locally as the string
                    // "true" or "false".
                    if(dialogSwitch.isChecked()){
                        Utils.setMessageReminding(context,"true");
                    }else{
                        Utils.setMessageReminding(context,"false");
                    }
                    Snackbar.make(toolbar, "修改成功！", Snackbar.LENGTH_SHORT).show();
                    // No setResult is called here, so the caller receives Android's default
                    // RESULT_CANCELED even though the setting changed.
                    finish();
                    break;
                case TYPE_PASSWORD_RESET:
                    // Both password fields are required, the old one is checked first, and both
                    // values are trimmed before sending.
                    if (oldPassword.getText().toString().trim().equals("")) {
                        Snackbar.make(toolbar, "请输入旧密码", Snackbar.LENGTH_SHORT).show();
                    } else if (newPassword.getText().toString().trim().equals("")) {
                        Snackbar.make(toolbar, "请输入新密码", Snackbar.LENGTH_SHORT).show();
                    }else {
                        RequestParams requestParams1 = new RequestParams("http://203.0.113.10/app/updatePassword");
                        // The current password is sent as "password" and the new one as
                        // "newPassword", together with the user id.
                        requestParams1.addParameter("password", oldPassword.getText().toString().trim());
                        requestParams1.addParameter("newPassword", newPassword.getText().toString().trim());
                        requestParams1.addParameter("user_id", Utils.getUserID(context));
                        RequestX.request(requestParams1, new Handler(), new RequestX.OnGetResultListener() {
                            @Override
                            public void onResult(String result) {
                                HashMap<String, Object> dMap = JSON.getResultMap(result);
                                if (String.valueOf(dMap.get("code")).contains("200")) {
                                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Snackbar.make(toolbar, String.valueOf(dMap.get("message")), Snackbar.LENGTH_SHORT).show();

                                }
                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

                            }
                        });
                    }
                    break;
                default:
                    break;
            }

        });
        // The switch starts from the stored flag. Any stored value containing "true" checks it,
        // and anything else leaves it off.
        if(Utils.getMessageReminding(context).contains("true")){
            dialogSwitch.setChecked(true);
        }else{
            dialogSwitch.setChecked(false);
        }
    }
}
