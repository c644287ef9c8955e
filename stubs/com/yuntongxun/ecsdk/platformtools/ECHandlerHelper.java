/*
 * A small working replacement for the Yuntongxun IM SDK's ECHandlerHelper (README, stubs/): runs
 * work on a background thread of its own, and posts work to the main thread.
 */
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ECHandlerHelper {

    private static Handler worker;

    private static synchronized Handler worker() {
        if (worker == null) {
            HandlerThread thread = new HandlerThread("ECHandlerHelper");
            thread.start();
            worker = new Handler(thread.getLooper());
        }
        return worker;
    }

    public void postDelayedRunnOnThead(Runnable runnable, long delayMillis) {
        worker().postDelayed(runnable, delayMillis);
    }

    public static void postRunnOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
