/*
 * Plain stand-in for the feedback service's SDK (an outside service with no host here): init keeps
 * the application; openFeedbackActivity has no feedback screen to open and says so.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.widget.Toast;

public class FeedbackAPI {

    private static Application application;

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void openFeedbackActivity() {
        if (application != null) {
            Toast.makeText(application, "反馈服务未开通", Toast.LENGTH_SHORT).show();
        }
    }
}
