/*
 * Loads the page named by the "url" extra, shows the page's own title in the header and finishes
 * when the back button is tapped.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;

/**
 * 网页：打开调用者传来的 url（消息、推荐文章）
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView title;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_web_view);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        title = findViewById(R.id.text_title);
        webView = findViewById(R.id.webView);
        //页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String text) {
                // Runs each time the loaded page reports a title, so the header also follows
                // navigation inside the page.
                title.setText(text);
            }
        });
    }

    @Override
    public void initData() {
        // Uses the webView created in initView, so that hook must have run before this one.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
