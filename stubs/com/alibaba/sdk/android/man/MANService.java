/*
 * Plain stand-in for Alibaba's mobile analytics (MAN): the page hit helper and the analytics of the
 * process, keeping what the app tells them; nothing is sent anywhere.
 */
package com.alibaba.sdk.android.man;

public class MANService {

    private final MANPageHitHelper pageHitHelper = new MANPageHitHelper();
    private final MANAnalytics analytics = new MANAnalytics();

    MANService() {
    }

    public MANPageHitHelper getMANPageHitHelper() {
        return pageHitHelper;
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
