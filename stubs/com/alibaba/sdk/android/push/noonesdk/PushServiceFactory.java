/*
 * Plain stand-in for the push service's SDK (an outside service with no host here): the push
 * channel cannot be reached, so a registration fails.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return new CloudPushService() {
            @Override
            public void register(Context context, CommonCallback callback) {
                callback.onFailed("-1", "push service unavailable");
            }
        };
    }
}
