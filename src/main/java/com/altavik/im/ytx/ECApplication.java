/*
 * Keeps the running Application in a static field set in onCreate, so static IM helpers can reach
 * a Context without one being passed in.
 */
package com.altavik.im.ytx;

import android.app.Application;

/**
 * IM模块的Application基类
 */
public class ECApplication extends Application {

    private static ECApplication instance;

    public static ECApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
