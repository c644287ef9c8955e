/*
 * Collects a feedback category and at least ten characters of text, then posts them to the server.
 * The radio group listener keeps the selected id in checked_id, and the send button calls
 * sendFeedback. sendFeedback checks the input, maps the id to a title, shows a progress dialog and
 * posts the request. The dialog is cancelled on error and after any response, and only a success
 * closes the screen.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class FeedbackActivity extends BaseActivity {
    private TextView send;
    private EditText content;
    private RadioGroup radioGroup;
    /**
     * 0 means no category has been picked yet; the radio group listener overwrites it.
     */
    private int checked_id = 0;
    private ProgressDialog pd;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.text_title);
        title.setText("意见反馈");
    }

    @Override
    public void initView() {
        radioGroup = findViewById(R.id.feedback_radio);
        content = findViewById(R.id.feedback_content);
        send = findViewById(R.id.feedback_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checked_id = checkedId;
            }
        });
    }

    @Override
    public void initData() {

    }


    private void sendFeedback(){
        // The category is checked before the text. The text must have at least 10 characters after
        // trimming, so 9 characters plus padding spaces is rejected.
        if (checked_id==0) showToast("请选择反馈类型");
        else if (Utils.getText(content).toString().trim().length()<10)showToast("请输入不少于10字的反馈内容");
        else {
            String title = "";
            // Any checked id other than the fault or advice buttons falls through to the "other
            // issues" title.
            if (checked_id == R.id.feedback_fault)title = "功能异常：功能故障或不可用";
            else if (checked_id == R.id.feedback_advice)title = "产品建议：不顺畅，我有意见";
            else title = "其他问题";
            // pd is assigned before the request is built so that both callbacks can cancel it.
            pd = ProgressDialog.show(FeedbackActivity.this, null, "提交中...");
            OkHttpUtils.post().url("http://203.0.113.10/app/feedback")
                    .addParams("user_id", Utils.getUserID(FeedbackActivity.this))
                    .addParams("title",title)
                    .addParams("content",Utils.getText(content).toString().trim())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                   pd.cancel();
                }

                @Override
                public void onResponse(String response, int id) {
                    HashMap<String,Object> pMap = JSON.getResultMap(response);
                    // Calls toString on code directly and treats any value containing "200" as
                    // success.
                    if (pMap.get("code").toString().contains("200"))
                    {
                        showToast("提交成功，感谢您的反馈！");
                        finish();
                    }
                    else showToast("提交失败");
                    // Runs after both branches, so the dialog closes whether or not the submission
                    // succeeded.
                    pd.cancel();
                }
            });
        }
    }

}
