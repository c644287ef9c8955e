/*
 * Edits one user profile setting on a single screen, in one of four modes chosen by the launching
 * intent: free text (a name or an email), a two-option sex picker, a switch, or a password change.
 * initParams reads the intent extras and sets the title bar. initView binds the widgets, and
 * initData calls init, which fills in the inputs, shows only the panel for the mode and wires the
 * buttons. OK checks the input for the mode and posts it to the server. On a response whose code
 * contains "200" it shows the server message, sets RESULT_OK and finishes; otherwise it shows the
 * message and stays open.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class EditWithTextActivity extends BaseActivity {
    /**
     * Mode values passed in the "inType" extra, which init and the OK handler both switch on. A
     * value outside 0 to 3 matches no case in either switch, so no panel's visibility is set and
     * OK does nothing.
     */
    public static final int TYPE_CONTENT_EDITOR = 0;
    public static final int TYPE_SEX_SELECTOR = 1;
    public static final int TYPE_SWITCH_SELECTOR = 2;
    public static final int TYPE_PASSWORD_RESET = 3;

    private EditText contentEditor;
    private RadioGroup sexGroup;
    private RadioButton sexMale,sexFemale;
    private LinearLayout linear_male,linear_female;
    private LinearLayout setPasswordPanel;
    private EditText oldPassword,newPassword;
    private Switch dialogSwitch;
    private Button ok;

    /**
     * Starts in editor mode, and initParams falls back to the same mode when the extra is absent.
     */
    private int inType = TYPE_CONTENT_EDITOR;
    /**
     * In editor mode subType picks the validation ("email" or "user_name") and is also sent as the
     * POST parameter name in update_Name_OR_Mail.
     */
    private String hintText = "",subType = "";
    private String title = "";
    /**
     * defaultSelector only pre-checks a radio button when it equals one of the two exact sex
     * values.
     */
    private String defaultText = "",defaultSelector = "";



    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_edit_with_text);
    }

    @Override
    public void initParams(Bundle params) {
        // getStringExtra returns null for a missing extra, so the "" defaults above are replaced
        // by null whenever the caller leaves an extra out.
        inType = getIntent().getIntExtra("inType",TYPE_CONTENT_EDITOR);
        subType = getIntent().getStringExtra("subType");
        title = getIntent().getStringExtra("title");
        hintText = getIntent().getStringExtra("hintText");
        defaultText = getIntent().getStringExtra("defaultText");
        defaultSelector = getIntent().getStringExtra("defaultSelector");

        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText(title);
    }

    @Override
    public void initView() {
        contentEditor = findViewById(R.id.contentEditor);
        sexGroup = findViewById(R.id.sexGroup);
        linear_male = findViewById(R.id.linear_sexMale);
        linear_female = findViewById(R.id.linear_sexFemale);
        sexMale = findViewById(R.id.sexMale);
        sexFemale = findViewById(R.id.sexFemale);
        setPasswordPanel = findViewById(R.id.setPasswordPanel);
        oldPassword = findViewById(R.id.oldPassword);
        newPassword = findViewById(R.id.newPassword);
        dialogSwitch = findViewById(R.id.dialogSwitch);
        ok = findViewById(R.id.ok);
    }

    @Override
    public void initData() {
        init();
    }


    /**
     * Fills in the inputs first, then picks the visible panel, then attaches the click listeners.
     */
    private void init(){
        contentEditor.setText(defaultText);
        try {
            // Moves the cursor to the end of the pre-filled text; any exception here is swallowed.
            contentEditor.setSelection(contentEditor.getText().toString().length());
        }catch (Exception e){}
        // The null check is needed because defaultSelector comes from getStringExtra and may be
        // missing.
        if (defaultSelector!=null){
            if (defaultSelector.equals("男")){
                sexMale.setChecked(true);
                sexFemale.setChecked(false);
            }else if (defaultSelector.equals("女")){
                sexMale.setChecked(false);
                sexFemale.setChecked(true);
            }
        }
        // Each mode makes one of the four panels visible and hides the other three.
        switch (inType){
            case TYPE_CONTENT_EDITOR:
                contentEditor.setVisibility(View.VISIBLE);
                contentEditor.setHint(hintText);
                sexGroup.setVisibility(View.GONE);
                setPasswordPanel.setVisibility(View.GONE);
                dialogSwitch.setVisibility(View.GONE);
                contentEditor.setMaxWidth(10);
                break;
            case TYPE_SEX_SELECTOR:
                contentEditor.setVisibility(View.GONE);
                sexGroup.setVisibility(View.VISIBLE);
                setPasswordPanel.setVisibility(View.GONE);
                dialogSwitch.setVisibility(View.GONE);
                break;
            case TYPE_SWITCH_SELECTOR:
                contentEditor.setVisibility(View.GONE);
                sexGroup.setVisibility(View.GONE);
                setPasswordPanel.setVisibility(View.GONE);
                dialogSwitch.setVisibility(View.VISIBLE);
                break;
            case TYPE_PASSWORD_RESET:
                contentEditor.setVisibility(View.GONE);
                sexGroup.setVisibility(View.GONE);
                setPasswordPanel.setVisibility(View.VISIBLE);
                dialogSwitch.setVisibility(View.GONE);
                break;
        }
        // Tapping either row sets both radio buttons explicitly, so exactly one ends up checked
        // whichever row was hit.
        linear_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexMale.setChecked(true);
                sexFemale.setChecked(false);
            }
        });
        linear_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexMale.setChecked(false);
                sexFemale.setChecked(true);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (inType){
                    case TYPE_CONTENT_EDITOR:
                        // Checks run in order: blank text (the hint is reused as the toast), then
                        // an email pattern match, then a name length above 10 untrimmed
                        // characters, and only then the request. For example, with subType
                        // "user_name", the text " abcdefghij " passes the blank check but its
                        // length of 12 fails.
                        if (contentEditor.getText().toString().trim().equals(""))showToast(hintText);
                        else if (subType.equals("email")&&!Patterns.EMAIL_ADDRESS.matcher(Utils.getText(contentEditor)).matches())showToast("请输入正确的邮箱地址");
                        else if (subType.equals("user_name")&&contentEditor.getText().length()>10)showToast("用户名不可超过十位");
                        else update_Name_OR_Mail();
                        break;
                    case TYPE_SEX_SELECTOR:
                        update_Sex();
                        break;
                    case TYPE_SWITCH_SELECTOR:
                        // Switch mode sends no request; it only toasts and closes, without setting
                        // a result.
                        showToast("修改成功");
                        finish();
                        break;
                    case TYPE_PASSWORD_RESET:
                        // Both fields are trimmed before the empty check, and the same trimmed
                        // values are what update_PSD sends.
                        if (oldPassword.getText().toString().trim().equals("")) showToast("请输入旧密码");
                        else if (newPassword.getText().toString().trim().equals("")) showToast("请输入新密码");
                        else update_PSD(oldPassword.getText().toString().trim(),newPassword.getText().toString().trim());
                        break;
                }
            }
        });
    }




    /**
     * Sends user_id plus one field named by subType. For example, subType "email" posts
     * email=<trimmed text>.
     */
    private void update_Name_OR_Mail(){
        OkHttpUtils.post().url("http://203.0.113.10/app/updateUserInfo")
                .addParams("user_id", Utils.getUserID(EditWithTextActivity.this))
                .addParams(subType, contentEditor.getText().toString().trim())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                // Success is a substring test on the string form of code, so 200 and "200" both
                // pass, while a missing code becomes "null" and fails.
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    showToast(String.valueOf(dMap.get("message")));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }
    /**
     * Sends the male value when sexMale is checked and the female value otherwise, including when
     * neither is checked.
     */
    private void update_Sex(){
        OkHttpUtils.post().url("http://203.0.113.10/app/updateUserInfo")
                .addParams("user_id", Utils.getUserID(EditWithTextActivity.this))
                        .addParams("sex",sexMale.isChecked()?"男":"女")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    showToast(String.valueOf(dMap.get("message")));
                    setResult(RESULT_OK);
                    finish();

                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }
    /**
     * Posts the old password as "password" and the new one as "newPassword" to a separate endpoint
     * from the other profile updates.
     */
    private void update_PSD(String old,String psd){
        OkHttpUtils.post().url("http://203.0.113.10/app/updatePassword")
                .addParams("user_id", Utils.getUserID(EditWithTextActivity.this))
                .addParams("password",old)
                .addParams("newPassword",psd)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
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
