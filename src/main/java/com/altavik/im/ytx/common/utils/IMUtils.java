/*
 * Compares a version string with the installed app's versionName to decide whether the given
 * version is newer.
 */
package com.altavik.im.ytx.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.altavik.im.ytx.ECApplication;

/**
 * IM模块的工具
 */
public class IMUtils {

    /**
     * 给出的版本（如 1.2.3）是否比当前应用的版本新
     */
    public static boolean checkUpdater(String version) {
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        Context context = ECApplication.getInstance();
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Parts are compared as numbers from left to right, and a missing or non-numeric part
        // counts as 0. For example, 1.10 against 1.9 compares 10 with 9 and returns true, while
        // 1.2 against 1.2.0 finds no difference and returns false.
        String[] newer = version.split("\\.");
        String[] now = current == null ? new String[0] : current.split("\\.");
        for (int i = 0; i < Math.max(newer.length, now.length); i++) {
            int a = i < newer.length ? toInt(newer[i]) : 0;
            int b = i < now.length ? toInt(now[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
