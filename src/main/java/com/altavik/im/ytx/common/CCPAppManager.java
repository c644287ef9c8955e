/*
 * Static IM state: the current ClientUser, created lazily, and a way to open the app store page
 * for updating.
 */
package com.altavik.im.ytx.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altavik.im.ytx.core.ClientUser;

/**
 * IM模块的全局状态：当前用户；打开应用更新
 */
public class CCPAppManager {

    private static ClientUser mClientUser;

    /**
     * 当前用户，未登录IM时为账号为空的用户
     */
    public static ClientUser getClientUser() {
        // Creates a user with an empty id on first use, so callers get a non-null user even before
        // login; setClientUser(null) makes the next call create a new one.
        if (mClientUser == null) {
            mClientUser = new ClientUser("");
        }
        return mClientUser;
    }

    public static void setClientUser(ClientUser user) {
        mClientUser = user;
    }

    /**
     * 打开应用市场中本应用的页面进行更新
     */
    public static void startUpdater(Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows a non-Activity context to start the screen. If no market
        // app is installed, the exception is only printed and nothing opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
