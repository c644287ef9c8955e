/*
 * Writes the IM module's settings to one private SharedPreferences file, reached through the
 * ECApplication instance, so ECApplication.onCreate must have run first. Values are stored under
 * the key of an ECPreferenceSettings constant.
 */
package com.altavik.im.ytx.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavik.im.ytx.ECApplication;

import java.io.InvalidClassException;

/**
 * IM模块的设置（SharedPreferences）
 */
public class ECPreferences {

    public static final String PREFERENCES_NAME = "com.altavik.im.ytx_preferences";

    public static SharedPreferences getSharedPreferences() {
        return ECApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存设置项的值；值的类型不能保存时抛出 InvalidClassException
     */
    public static void savePreference(ECPreferenceSettings key, Object value, boolean commit) throws InvalidClassException {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // The put method is chosen by the value's runtime type. A null value, a Double or any
        // other type falls to the else branch and throws before anything is written.
        if (value instanceof Boolean) {
            editor.putBoolean(key.getId(), (Boolean) value);
        } else if (value instanceof String) {
            editor.putString(key.getId(), (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key.getId(), (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key.getId(), (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key.getId(), (Float) value);
        } else {
            throw new InvalidClassException("Unexpected preference value type: " + value);
        }
        // commit writes synchronously and blocks until done; apply writes in the background and
        // returns at once.
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
