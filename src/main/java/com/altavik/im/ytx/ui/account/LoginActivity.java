/*
 * Shows nothing. It restarts the app from its launcher screen, using CLEAR_TOP so the screens
 * above an existing copy of that screen close, and then finishes itself even when there is no
 * launch intent.
 */
package com.altavik.im.ytx.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * IM账号登录入口：应用重启（HomePageActivity.restartAPP）时打开，从应用的启动界面重新登录
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launch);
        }
        finish();
    }
}
