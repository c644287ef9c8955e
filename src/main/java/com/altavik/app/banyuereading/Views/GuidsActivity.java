/*
 * Shows the activity_guids layout and adds no behaviour of its own beyond what BaseActivity
 * provides.
 */
package com.altavik.app.banyuereading.Views;

import android.os.Bundle;

import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;

public class GuidsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guids);
    }
}
