/*
 * Shows the logged-in user's profile and lets each row start an edit. getData posts the user id,
 * stores the first returned record in fields and fills the views. Row clicks pass those fields to
 * editor screens started for a result. Any screen returning RESULT_OK triggers getData again,
 * whatever its request code. The birth row instead opens a date picker whose choice updateBirth
 * posts directly before reloading.
 */
package com.altavik.app.banyuereading.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Calendar;
import java.util.HashMap;

import okhttp3.Call;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by getData and read by the real-name row and the head-image screen, so both stay null
     * until the first reply arrives.
     */
    private String real_state,image_path;
    private LinearLayout linear_head;
    private LinearLayout linear_name;
    private LinearLayout linear_sex;
    private LinearLayout linear_birth;
    private LinearLayout linear_mail;
    private LinearLayout linear_real;

    private ImageView head;
    private TextView name;
    private TextView sex;
    private TextView birth;
    private TextView mail;
    private TextView real;

    /**
     * Current values kept so the editor screens can open with them as default text or selection.
     */
    private String username;
    private String usersex;
    private String usermail;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_info);
    }

    @Override
    public void initParams(Bundle params) {
        // The back button in the shared title bar simply closes the screen.
        this.findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfoActivity.this.finish();
            }
        });
        ((TextView) this.findViewById(R.id.text_title)).setText("我的信息");
    }

    @Override
    public void initView() {
        linear_head = findViewById(R.id.info_linear_head);
        linear_name = findViewById(R.id.info_linear_name);
        linear_sex = findViewById(R.id.info_linear_sex);
        linear_birth = findViewById(R.id.info_linear_birth);
        linear_mail = findViewById(R.id.info_linear_mail);
        linear_real = findViewById(R.id.info_linear_real);
        head = findViewById(R.id.info_image_head);
        name = findViewById(R.id.info_text_name);
        sex = findViewById(R.id.info_text_sex);
        birth = findViewById(R.id.info_text_birth);
        mail = findViewById(R.id.info_text_mail);
        real = findViewById(R.id.info_text_real);
        linear_head.setOnClickListener(this);
        linear_name.setOnClickListener(this);
        linear_sex.setOnClickListener(this);
        linear_birth.setOnClickListener(this);
        linear_mail.setOnClickListener(this);
        linear_real.setOnClickListener(this);
    }

    @Override
    public void initData() {
        getData();
    }

    /**
     * Each row id maps to one action; request codes differ per row, but onActivityResult does not
     * check them.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_linear_head:
                Intent intent = new Intent(UserInfoActivity.this, ShowIconActivity.class);
                intent.putExtra("imgPath",image_path);
                // Passes the stored head path to ShowIconActivity; if it returns RESULT_OK, the
                // profile is reloaded.
                startActivityForResult(intent,234);
                break;
            case R.id.info_linear_name:
                Intent intent_name = new Intent(UserInfoActivity.this, EditWithTextActivity.class);
                // subType tells the editor which server field to change, here user_name.
                intent_name.putExtra("inType", EditWithTextActivity.TYPE_CONTENT_EDITOR);
                intent_name.putExtra("title", "修改用户名");
                intent_name.putExtra("subType", "user_name");
                intent_name.putExtra("hintText", "请输入用户名");
                intent_name.putExtra("defaultText", username);
                intent_name.putExtra("defaultSelector", true);
                startActivityForResult(intent_name, 203);
                break;
            case R.id.info_linear_sex:
                Intent intent_sex = new Intent(UserInfoActivity.this, EditWithTextActivity.class);
                intent_sex.putExtra("inType", EditWithTextActivity.TYPE_SEX_SELECTOR);
                intent_sex.putExtra("title", "修改性别");
                intent_sex.putExtra("subType", "sex");
                intent_sex.putExtra("hintText", "请选择性别");
                intent_sex.putExtra("defaultText", username);
                intent_sex.putExtra("defaultSelector", usersex);
                startActivityForResult(intent_sex, 203);
                break;
            case R.id.info_linear_birth:
                showDatePickerDialog(this, birth);
                break;
            case R.id.info_linear_mail:
                Intent intent_mail = new Intent(UserInfoActivity.this, EditWithTextActivity.class);
                intent_mail.putExtra("inType", EditWithTextActivity.TYPE_CONTENT_EDITOR);
                intent_mail.putExtra("title", "修改邮箱");
                intent_mail.putExtra("subType", "email");
                intent_mail.putExtra("hintText", "请输入邮箱");
                intent_mail.putExtra("defaultText", usermail);
                intent_mail.putExtra("defaultSelector", true);
                startActivityForResult(intent_mail, 203);
                break;
            case R.id.info_linear_real:
                // Verification opens only while the stored state is not 2, the value shown as
                // verified; before getData replies, real_state is null and the row still opens.
                if (!"2".equals(real_state)) {
                    Intent intent_real = new Intent(UserInfoActivity.this, CheckRealNameActivity.class);
                    startActivityForResult(intent_real, 1001);
                }
                break;
        }
    }

    private void getData() {

        // Fetches the profile for the stored user id; network errors are ignored, so the views
        // keep their layout defaults.
        OkHttpUtils.post().url("http://203.0.113.10/app/getUserinfo")
                .addParams("user_id",Utils.getUserID(this))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (isDestroyed()) {
                    return;     // the screen was left before the answer came
                }
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    // Only the first record of the returned list is used; the code assumes the
                    // list holds at least one.
                    HashMap<String, Object> map = JSON.list(dMap).get(0);
                    // String.valueOf turns a missing field into the text null, so later checks
                    // such as the real-name test see a string rather than null.
                    real_state = String.valueOf(map.get("realname_state"));
                    image_path = String.valueOf(map.get("head_img"));
                    username =String.valueOf(map.get("user_name"));
                    usersex = String.valueOf(map.get("sex"));
                    usermail = String.valueOf(map.get("email"));

                    // head_img is a path relative to the server root; touxiang shows while loading
                    // and when the load fails.
                    Glide.with(UserInfoActivity.this)
                            .load("http://203.0.113.10/" + image_path)
                            .placeholder(R.drawable.touxiang)
                            .error(R.drawable.touxiang)
                            .into(head);
                    name.setText(username);
                    sex.setText(usersex);
                    // The age field holds the stored birth date string, the same field updateBirth
                    // writes.
                    birth.setText(String.valueOf(map.get("age")));
                    mail.setText(usermail);
                    // State 2 is the only value labelled as verified; anything else, including the
                    // text null, shows as not verified.
                    real.setText(real_state.equals("2") ? "已实名" : "未实名");

                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any editor or verification screen that reports RESULT_OK causes a full reload, so the
        // views show what the server now stores.
        if (resultCode == RESULT_OK) {
            getData();
        }
    }

    public void showDatePickerDialog(Activity activity, TextView tv){
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date taken from the device calendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months count from 0, so one is added; a pick with month index 2
                    // and day 5 sends year-3-5, without zero padding.
                    updateBirth(year,month + 1, dayOfMonth);
                    }
                }
                , calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void updateBirth(int year, int moth, int day){

        // Sends the chosen birth date in the age field for the stored user id; network errors are
        // ignored.
        OkHttpUtils.post().url("http://203.0.113.10/app/updateUserInfo")
                .addParams("user_id",Utils.getUserID(this))
                .addParams("age",year+"-"+moth+"-"+day)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    // The server message is shown whether or not the code contains 200.
                    showToast( String.valueOf(dMap.get("message")));
                } else {
                    showToast(String.valueOf(dMap.get("message")));

            }
                // The reload runs after either outcome, so the birth row shows the value the
                // server stored.
                getData();
            }
        });
    }
}
