/*
 * Gives every screen the same startup sequence. onCreate hides the title bar, colours the status
 * bar on Lollipop and later, and locks the screen to portrait. It then calls the subclass hooks
 * setLayout, initParams (with the intent's extras), initView and initData in that order. Because
 * setLayout runs first, the later hooks can already find views by id. Toast and list-binding
 * helpers are shared as well.
 */
package com.altavik.app.banyuereading;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class BaseActivity extends AppCompatActivity {
    private boolean isSetStatusBar = true;
    /**
     * 是否允许全屏
     */
    private boolean mAllowFullScreen = true;
    private boolean isAllowScreenRoate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();

        // requestWindowFeature has to be called before any content view is set, so this step must
        // stay ahead of setLayout.
        if (mAllowFullScreen) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The version check is required because steepStatusBar uses setStatusBarColor, which
        // exists only from API 21.
        if (isSetStatusBar && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            steepStatusBar(true);
        }
        // 竖屏显示

        if (!isAllowScreenRoate) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setLayout();
        // The bundle is null when the intent carries no extras, so subclasses must not assume it
        // exists.
        initParams(bundle);
        initView();
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void steepStatusBar(boolean isBaseCloor) {
        Window window = getWindow();

        //  允许绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        //  设置状体栏颜色
        window.setStatusBarColor(isBaseCloor ? 0xFF67BAB2 : 0xFF999999);
    }

    protected abstract void setLayout();

    public abstract void initParams(Bundle params);

    /*初始化view*/
    public abstract void initView();

    /*业务操作*/
    public abstract void initData();

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void bindAdapter(RecyclerView recyclerView, BaseQuickAdapter adapter) {
        recyclerView.setAdapter(adapter);
        // Rows of any list bound here fade in as they appear.
        adapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
    }
}
