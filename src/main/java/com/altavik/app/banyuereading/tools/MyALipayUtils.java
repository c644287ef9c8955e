/*
 * Runs the payment on a new background thread and hands the result back to the main thread for the
 * toast. Instances can only be created through ALiPayBuilder.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：把服务器生成的订单串交给支付宝，并提示支付结果
 */
public class MyALipayUtils {

    private MyALipayUtils() {
    }

    public void toALiPay(final Activity activity, final String orderInfo, String from) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // 支付宝的支付调用会阻塞，不能在主线程里调用
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment finishes, and the true argument asks the SDK to
                // show its loading view.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // The result is posted to the main looper because a Toast must be shown from the
                // UI thread. Any status other than 9000, including a cancellation, is reported as
                // a failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 9000：支付成功
                        boolean paid = "9000".equals(result.get("resultStatus"));
                        Toast.makeText(activity, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    public static class ALiPayBuilder {
        public MyALipayUtils build() {
            return new MyALipayUtils();
        }
    }
}
