/*
 * Settings screen for a logged-in user that shows the phone number passed in and opens child
 * screens for each setting. A new phone number comes back through onActivityResult under request
 * code 101; it updates the display and is handed on as this activity's own result. Logging out
 * clears the login flag, opens the login screen and finishes both this activity and the home
 * activity. The static settingActivity field holds the latest instance created.
 */
package com.altavik.app.banyuereading.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.Views.AboutActivity;
import com.altavik.app.banyuereading.tools.Utils;

/**
 * 设置
 * 可选模块：<br/>
 * 账号信息<br/>
 * 修改密码<br/>
 * 消息设置<br/>
 * 意见反馈<br/>
 * 关于我们<br/>
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout linear_phone;
    private LinearLayout linear_message;
    private LinearLayout linear_psd;
    private LinearLayout linear_feedback;
    private LinearLayout linear_about;
    private Button login_out;
    /**
     * Set to this instance in initParams so other code can reach the settings screen; it keeps the
     * reference until another instance replaces it.
     */
    public static SettingActivity settingActivity;

    /**
     * Phone number from the launching intent, replaced when the phone editor returns a new one.
     */
    private String phonenumber=null;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initParams(Bundle params) {
        this.findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) this.findViewById(R.id.text_title)).setText("设置");
        // The "phonenumber" extra is required: without it finish() is requested, but the method
        // still runs, so the text and the static reference are set with null.
        phonenumber=getIntent().getStringExtra("phonenumber");
        if(phonenumber==null){
            this.finish();
        }
        Utils.SetText(this.findViewById(R.id.info_text_phone),phonenumber);
        settingActivity=this;
    }

    @Override
    public void initView() {

        linear_phone=findViewById(R.id.info_linear_phone);
        linear_message=findViewById(R.id.info_linear_message);
        linear_psd=findViewById(R.id.info_linear_psd);
        linear_feedback=findViewById(R.id.info_linear_feedback);
        linear_about=findViewById(R.id.info_linear_about);
        login_out=findViewById(R.id.login_out);

        linear_phone.setOnClickListener(this);
        linear_message.setOnClickListener(this);
        linear_psd.setOnClickListener(this);
        linear_feedback.setOnClickListener(this);
        linear_about.setOnClickListener(this);
        login_out.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Request codes: 101 for the phone editor and 203 for both editor screens;
        // onActivityResult handles only 101, so 203 results are ignored.
        switch (v.getId()){
            case R.id.info_linear_phone:
                Intent intent =new Intent(SettingActivity.this, ModifyPhoneNumberActivity.class);
                startActivityForResult(intent,101);
                break;
            case R.id.info_linear_message:
                Intent intent_message = new Intent(SettingActivity.this,EditWithTextActivity.class);
                // Message settings reuse the generic editor in switch mode, with the switch
                // initially on.
                intent_message.putExtra("inType", EditWithTextActivity.TYPE_SWITCH_SELECTOR);
                intent_message.putExtra("title", "消息提醒");
                intent_message.putExtra("subType", "");
                intent_message.putExtra("hintText", "请输入用户名");
                intent_message.putExtra("defaultText", "");
                intent_message.putExtra("defaultSelector", true);
                startActivityForResult(intent_message, 203);
                break;
            case R.id.info_linear_psd:
                Intent intent_psd = new Intent(SettingActivity.this, EditWithTextActivity.class);
                // Password change uses the same editor in reset mode with empty hint and default
                // text.
                intent_psd.putExtra("inType", EditWithTextActivity.TYPE_PASSWORD_RESET);
                intent_psd.putExtra("title", "修改密码");
                intent_psd.putExtra("subType", "");
                intent_psd.putExtra("hintText", "");
                intent_psd.putExtra("defaultText", "");
                intent_psd.putExtra("defaultSelector", true);
                startActivityForResult(intent_psd, 203);
                break;
            case R.id.info_linear_feedback:
                Intent intent_feedback = new Intent(SettingActivity.this,FeedbackActivity.class);
                startActivity(intent_feedback);
                break;
            case R.id.info_linear_about:
                Intent intent_about = new Intent(SettingActivity.this,AboutActivity.class);
                startActivity(intent_about);
                break;
            case R.id.login_out:
                // Order matters: the login flag is cleared before the login screen starts, then
                // both this screen and the home screen, through its static reference, are
                // finished.
                Utils.setUserIsLogin(SettingActivity.this,false);
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                this.finish();
                HomeActivity.homeActivity.finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed child results are ignored.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 101:
                    // Any exception, such as a null data intent, is swallowed and the old number
                    // stays displayed.
                    try {
                        phonenumber = data.getStringExtra("phonenumber");
                        Utils.SetText(this.findViewById(R.id.info_text_phone),phonenumber);
                        Intent intent = new Intent();
                        intent.putExtra("phonenumber", phonenumber);
                        // Setting the result here means the caller receives the new number
                        // whenever this screen closes.
                        this.setResult(Activity.RESULT_OK, intent);
                    }catch (Exception e){}
                    break;
                default:
                    break;
            }
        }
    }
}
