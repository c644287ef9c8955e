/*
 * Each constant pairs a SharedPreferences key with a default value held as an Object: Boolean for
 * the first constant and String for the second.
 */
package com.altavik.im.ytx.common.utils;

/**
 * IM模块的设置项：保存的键与默认值
 */
public enum ECPreferenceSettings {

    /** 完全退出应用 */
    SETTINGS_FULLY_EXIT("com.altavik.im.ytx_fully_exit", Boolean.FALSE),
    /** 自动登录的账号 */
    SETTINGS_REGIST_AUTO("com.altavik.im.ytx_account", "");

    private final String id;
    private final Object defaultValue;

    ECPreferenceSettings(String id, Object defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
