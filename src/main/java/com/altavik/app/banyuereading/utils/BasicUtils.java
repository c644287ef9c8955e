/*
 * Small static helpers: hiding the soft keyboard, reading a whole file into memory, and a random
 * string passed through to Utils.random.
 */
package com.altavik.app.banyuereading.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.altavik.app.banyuereading.tools.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 常用工具
 */
public class BasicUtils {

    /**
     * 关闭软键盘
     */
    public static void closeInputMethod(Context context, Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 读取文件的全部字节，读取失败返回null
     */
    public static byte[] getBytesFromFile(File file) {
        // The array is sized from the file length up front. The loop keeps reading because one
        // read may return fewer bytes than asked, and it stops at end of stream, which leaves any
        // unfilled tail as zeros. Any IOException, including one for a missing file, yields null.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            return null;
        }
        return bytes;
    }

    public static String random(int length) {
        return Utils.random(length);
    }
}
