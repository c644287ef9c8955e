/*
 * Plain stand-in for MAN's analytics: keeps the user account the app names (an empty nick signs the
 * user out of the statistics); nothing is sent anywhere.
 */
package com.alibaba.sdk.android.man;

public class MANAnalytics {

    private String userNick;
    private String userId;

    MANAnalytics() {
    }

    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }
}
