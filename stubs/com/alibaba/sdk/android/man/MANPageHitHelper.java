/*
 * Plain stand-in for MAN's page hit helper: keeps the page on screen and the properties the app gives
 * for it; nothing is sent anywhere.
 */
package com.alibaba.sdk.android.man;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MANPageHitHelper {

    private final Map<String, String> pageProperties = new HashMap<>();
    private String currentPage;

    MANPageHitHelper() {
    }

    public void updatePageProperties(Map<String, String> properties) {
        pageProperties.putAll(properties);
    }

    public void pageAppear(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    public void pageDisAppear(Activity activity) {
        if (activity.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
