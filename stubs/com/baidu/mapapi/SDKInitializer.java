/* Plain stand-in for the map SDK's start-up (a map renderer has no host here): nothing to start. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
