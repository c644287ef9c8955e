/*
 * Lets the user rate and review a book named by the launching intent, then posts the review to the
 * server. initParams reads book_name and isbn from the intent and closes the screen when book_name
 * is absent. initView wires the send button to init, which validates the text, shows a progress
 * dialog and sends the form. A success reply sets RESULT_OK and closes the screen; otherwise the
 * server's message is shown.
 */
package com.altavik.app.banyuereading.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class WrightReviewActivity extends BaseActivity {
    private RecyclerView states;
    private RecyclerView.LayoutManager layoutManager;
    private RatingBar bookRating;
    private EditText review;
    private TextView send;
    private ProgressDialog pd;
    private String book_name = null;
    private String book_isbn = null;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_wright_review);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText("写书评");
        book_name = getIntent().getStringExtra("book_name");
        book_isbn = getIntent().getStringExtra("isbn");
        // Without a book name there is nothing to review, so the screen closes.
        if (book_name == null) {
            finish();
        }
    }

    @Override
    public void initView() {
        bookRating = findViewById(R.id.bookRating);
        review = findViewById(R.id.review);
        send = findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                init();
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Validates, then submits. Empty or whitespace-only text, and text rejected by Utils.istext,
     * stop with a toast before any request is made. The dialog is created only after validation
     * passes, so both callbacks have a dialog to cancel.
     */
    private void init() {
        if (review.getText().toString().trim().equals("")) {
            showToast("请输入评价");
            return;
        }

        if (!Utils.istext(review.getText().toString().trim())) {
            showToast("输入内容含有不支持的字符");
            return;
        }

        pd = ProgressDialog.show(this, null, "提交中...");
        OkHttpUtils.post().url("http://203.0.113.1/app/commentBook")
                .addParams("user_id", Utils.getUserID(this))
                .addParams("book_name", book_name)
                .addParams("isbn", book_isbn)
                .addParams("stars", "" + bookRating.getRating())
                .addParams("content", review.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On network failure the dialog closes and the screen stays open with its input,
                // so the user can send again.
                pd.cancel();
            }

            @Override
            public void onResponse(String response, int id) {
                pd.cancel();
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                // Any code whose text contains 200 counts as success; RESULT_OK tells the caller
                // that a review was added.
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    showToast("评论成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }
}
