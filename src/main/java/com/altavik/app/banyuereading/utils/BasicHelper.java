/*
 * Holds app-wide statics: the Application, a Context, the local database helper and the cache
 * directory path. setApplicationContext must run before getCachePath or any use of
 * localDataHelper, because both depend on the context it stores.
 */
package com.altavik.app.banyuereading.utils;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * 应用级的公共对象：Application、全局Context、本地数据库与缓存目录
 */
public class BasicHelper {

    private static Application application;
    private static Context applicationContext;
    public static LocalDataHelper localDataHelper;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
        localDataHelper = new LocalDataHelper(context);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 缓存目录，以分隔符结尾
     */
    public static String getCachePath() {
        // When no external cache directory is available, the internal one is used instead; the
        // trailing separator lets callers append a file name directly.
        File dir = applicationContext.getExternalCacheDir();
        if (dir == null) {
            dir = applicationContext.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
