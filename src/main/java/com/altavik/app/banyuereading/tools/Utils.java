/*
 * Login, account and search state live in one private SharedPreferences file named by
 * Link.APP_NAME. Each setter writes one key and saves it with commit(), so the value is on disk
 * when the call returns. The other helpers cover trimmed widget text, a character check, random
 * strings, checking whether a package is installed and starting an APK install.
 */
package com.altavik.app.banyuereading.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

/**
 * 工具类：登录用户及其状态（保存在应用的 SharedPreferences 中）、控件文本、搜索历史等
 */
public class Utils {

    private static final String USER_ID = "user_id";
    private static final String IS_LOGIN = "is_login";
    private static final String REAL_NAME = "realname";
    private static final String DEPOSIT_STATE = "deposit_state";
    private static final String ACCOUNT = "money";
    private static final String DEPOSIT = "deposit_money";
    private static final String SEARCH_HISTORY = "search_history";
    private static final String TRAJECTORY = "trajectory";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(Link.APP_NAME, Context.MODE_PRIVATE);
    }

    //用户ID
    public static String getUserID(Context context) {
        // When nothing is stored, the defaults are an empty id, not logged in, not verified, no
        // deposit, a balance of 0 and a deposit amount of "0".
        return sp(context).getString(USER_ID, "");
    }

    public static void setUserID(Context context, String userId) {
        sp(context).edit().putString(USER_ID, userId).commit();
    }

    //是否已登录
    public static boolean getUserIsLogin(Context context) {
        return sp(context).getBoolean(IS_LOGIN, false);
    }

    public static void setUserIsLogin(Context context, boolean isLogin) {
        sp(context).edit().putBoolean(IS_LOGIN, isLogin).commit();
    }

    //是否已实名认证
    public static boolean getUserRealName(Context context) {
        return sp(context).getBoolean(REAL_NAME, false);
    }

    public static void setUserRealName(Context context, boolean realName) {
        sp(context).edit().putBoolean(REAL_NAME, realName).commit();
    }

    //是否已交押金
    public static boolean getUserDesipote(Context context) {
        return sp(context).getBoolean(DEPOSIT_STATE, false);
    }

    public static void setUserDesipote(Context context, boolean deposit) {
        sp(context).edit().putBoolean(DEPOSIT_STATE, deposit).commit();
    }

    //账户余额
    public static float getUserAcount(Context context) {
        return sp(context).getFloat(ACCOUNT, 0);
    }

    public static void setUserAcount(Context context, float money) {
        // The balance is kept as a float under the key "money", while the deposit amount below is
        // kept as whatever text the caller passes.
        sp(context).edit().putFloat(ACCOUNT, money).commit();
    }

    //押金金额
    public static String getDeposit(Context context) {
        return sp(context).getString(DEPOSIT, "0");
    }

    public static void setDeposit(Context context, String money) {
        sp(context).edit().putString(DEPOSIT, money).commit();
    }

    public static String getMessageReminding(Context context) {
        return sp(context).getString(TRAJECTORY, "");
    }

    public static void setMessageReminding(Context context, String value) {
        sp(context).edit().putString(TRAJECTORY, value).commit();
    }

    //搜索历史，以逗号分隔，最近的在前
    public static String getSearchHistory(Context context) {
        return sp(context).getString(SEARCH_HISTORY, "");
    }

    /**
     * The new keyword goes first and any older copy of it is dropped: with "a,b,c" stored, adding
     * "b" gives "b,a,c". Splitting an empty history yields one empty piece, which the empty check
     * skips, and the list grows with no limit.
     */
    public static void addToSearchHistory(Context context, String keyword) {
        StringBuilder history = new StringBuilder(keyword);
        for (String s : getSearchHistory(context).split(",")) {
            if (!s.equals("") && !s.equals(keyword)) {
                history.append(",").append(s);
            }
        }
        sp(context).edit().putString(SEARCH_HISTORY, history.toString()).commit();
    }

    public static void cleanSearchHistory(Context context) {
        // Once the key is removed, getSearchHistory falls back to its empty default.
        sp(context).edit().remove(SEARCH_HISTORY).commit();
    }

    //控件文本
    public static String getText(TextView view) {
        // Trimmed, so leading and trailing spaces never reach the callers' empty checks.
        return view.getText().toString().trim();
    }

    public static void SetText(TextView view, String text) {
        view.setText(text);
    }

    //是否只含支持的字符（不含表情等符号）
    public static boolean istext(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate, which means every character outside the Basic Multilingual Plane such
            // as most emoji, makes the check fail, as does an OTHER_SYMBOL character like ☺.
            // Letters, digits, CJK characters and punctuation all pass.
            if (Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL) {
                return false;
            }
        }
        return true;
    }

    //随机字符串
    public static String random(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        // Each character is drawn independently from the 62 letters and digits, and a length of 0
        // or less yields no characters.
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    //是否安装了某应用
    public static boolean isPackageInstall(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //安装apk
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this method start the installer from a context that is not an activity,
        // such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.banyue.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }
}
