/*
 * Base screen for the IM module. initWidgetAciotns runs after super.onResume on every resume,
 * including the first time the screen is shown, so it must tolerate being called many times.
 */
package com.altavik.im.ytx.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * IM模块界面的基类：子类给出布局、初始化界面，每次回到前台时执行 initWidgetAciotns
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 界面的布局
     */
    protected abstract int getLayoutId();

    /**
     * 初始化界面
     */
    protected abstract void initView(android.os.Bundle savedInstanceState);

    /**
     * 界面回到前台时的操作
     */
    protected abstract void initWidgetAciotns();

    @Override
    protected void onResume() {
        super.onResume();
        initWidgetAciotns();
    }
}
