/*
 * Shows a short toast with the ECApplication instance as its context, so no Activity is needed.
 */
package com.altavik.im.ytx.common.utils;

import android.widget.Toast;

import com.altavik.im.ytx.ECApplication;

/**
 * 提示信息
 */
public class ToastUtil {

    public static void showMessage(String msg) {
        Toast.makeText(ECApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
