/*
 * Each public method names one permission group and its request code, and both share the filtering
 * done in request.
 */
package com.altavik.app.banyuereading.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：缺少的权限才向用户申请
 */
public class PermissionsHelper {

    public static final int REQUEST_STORAGE = 101;
    public static final int REQUEST_CAMERA = 102;

    /**
     * 申请存储权限
     */
    public static void getPermission_STORAGE(Activity activity) {
        request(activity, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 申请相机权限
     */
    public static void getPermission_CAMERA(Activity activity) {
        request(activity, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    private static void request(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, nothing is requested and
        // onRequestPermissionsResult is never called, so callers must handle that case themselves.
        // For example, if only write storage is missing, just that permission is requested, with
        // code 101.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
