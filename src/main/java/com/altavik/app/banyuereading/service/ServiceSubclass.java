/*
 * Start-only service: onBind returns null. The receiver is registered on the first check-update
 * start and unregistered in onDestroy. showFloating creates the overlay TextView the first time it
 * is needed and reuses it for later text, and removeFloating takes it down. Broadcasts arriving
 * before the check-update start are not received.
 */
package com.altavik.app.banyuereading.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 检查更新的服务（HomePageActivity 以 check.update 启动）：有新版本时（show.floating）显示悬浮窗，
 * 下载进度（floating.download）显示在悬浮窗上，下载完成后关闭悬浮窗
 */
public class ServiceSubclass extends Service {

    public static final String ACTION_CHECK_UPDATE = "com.altavik.app.banyuereading.check.update";
    public static final String ACTION_SHOW_FLOATING = "com.altavik.app.banyuereading.show.floating";
    public static final String ACTION_FLOATING_DOWNLOAD = "com.altavik.app.banyuereading.floating.download";

    private WindowManager windowManager;
    private TextView floatingView;
    /**
     * Prevents the same receiver from being registered twice when the service is started again.
     */
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_SHOW_FLOATING.equals(intent.getAction())) {
                showFloating("发现新版本");
            } else if (ACTION_FLOATING_DOWNLOAD.equals(intent.getAction())) {
                if ("Finish".equals(intent.getStringExtra("statues"))) {
                    removeFloating();
                } else {
                    // A progress extra of "45" shows "更新下载中 45%". If the overlay was not up yet,
                    // the first such broadcast also creates it.
                    showFloating("更新下载中 " + intent.getStringExtra("progress") + "%");
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CHECK_UPDATE.equals(intent.getAction()) && !registered) {
            IntentFilter filter = new IntentFilter(ACTION_SHOW_FLOATING);
            filter.addAction(ACTION_FLOATING_DOWNLOAD);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 the export flag can be passed here; marking the receiver not
                // exported keeps other apps from delivering these actions to it.
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
            registered = true;
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    private void showFloating(String text) {
        if (floatingView == null) {
            // Without the overlay permission nothing is shown and floatingView stays null, so
            // every later broadcast checks the permission again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                return;
            }
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            floatingView = new TextView(this);
            floatingView.setBackgroundColor(0xCC333333);
            floatingView.setTextColor(Color.WHITE);
            floatingView.setPadding(24, 12, 24, 12);
            // From Android 8, overlay windows must use TYPE_APPLICATION_OVERLAY, while older
            // releases use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input with the app
            // underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.END;
            windowManager.addView(floatingView, params);
        }
        floatingView.setText(text);
    }

    private void removeFloating() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            // Clearing the field makes the next showFloating build and add a fresh view instead of
            // reusing the removed one.
            floatingView = null;
        }
    }

    @Override
    public void onDestroy() {
        if (registered) {
            unregisterReceiver(receiver);
            registered = false;
        }
        removeFloating();
        super.onDestroy();
    }
}
