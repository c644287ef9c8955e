/* Plain stand-in for the push service's SDK (an outside service with no host here). */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);
}
