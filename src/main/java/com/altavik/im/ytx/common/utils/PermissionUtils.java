/*
 * Requests a fixed set of six runtime permissions in one go. requestMultiPermissions asks only for
 * those not yet granted, or calls the PermissionGrant callback at once when none is missing. The
 * Activity must forward its permission result to requestPermissionsResult, which calls the
 * callback only when no result is a denial.
 */
package com.altavik.im.ytx.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 一次申请应用用到的多个运行时权限
 */
public class PermissionUtils {

    public static final int CODE_MULTI_PERMISSION = 100;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * 申请尚未授予的权限；都已授予时直接回调
     */
    public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // The callback gets CODE_MULTI_PERMISSION on both paths, so a caller can handle an
            // immediate grant and a grant after the dialog the same way.
            grant.onPermissionGranted(CODE_MULTI_PERMISSION);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), CODE_MULTI_PERMISSION);
        }
    }

    /**
     * 申请结果：全部授予时回调，否则提示
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant grant) {
        // An empty grantResults passes this loop and the callback still runs; any single denial
        // shows one toast and skips the callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showMessage("部分权限未授予，相关功能可能无法使用");
                return;
            }
        }
        grant.onPermissionGranted(requestCode);
    }
}
