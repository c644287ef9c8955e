/*
 * Shows the splash layout for two seconds, then opens HomeActivity if Utils reports a logged-in
 * user or LoginActivity otherwise, and finishes itself so Back does not return here.
 */
package com.altavik.app.banyuereading.activity;

import android.content.Intent;
import android.os.Bundle;

import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
    Timer t;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void initParams(Bundle params) {

    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                goTo();
            }
        };
        // The task runs once on the Timer's own thread after 2000 ms.
        t.schedule(task, 2000);
    }

    private void goTo() {
        // Cancelling ends the Timer's thread now that its only task has run.
        t.cancel();
        t = null;
        if (Utils.getUserIsLogin(this)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
