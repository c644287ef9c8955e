/*
 * Sets up the e-book screen's back button and title, and asks for storage permission while it
 * reads parameters. Loading data only builds the path of a text file in the app's folder on
 * external storage.
 */
package com.altavik.app.banyuereading.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.PermissionsHelper;

public class EbookActivity extends BaseActivity {

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_ebook);
    }

    @Override
    public void initParams(Bundle params) {
        findViewById(R.id.button_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final TextView titleBar = findViewById(R.id.text_title);
        titleBar.setText("电子书");

        // 申请存储权限
        PermissionsHelper.getPermission_STORAGE(EbookActivity.this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        // The path is built on the external storage root, the area covered by the storage
        // permission requested in initParams.
        String sdCardPath = Environment.getExternalStorageDirectory() + "/BanyueSpace/ebook/a.txt";
    }
}
