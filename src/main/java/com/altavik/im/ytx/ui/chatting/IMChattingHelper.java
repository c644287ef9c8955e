/*
 * Lazily created singleton for chat helpers. The offline-sync flag starts false and only
 * isSyncOffline reads it. checkDownFailMsg turns every message still marked as downloading into a
 * failed download through IMessageSqlManager.
 */
package com.altavik.im.ytx.ui.chatting;

import com.altavik.im.ytx.storage.IMessageSqlManager;

/**
 * 聊天消息的处理：个人资料、离线消息同步、下载失败的消息
 */
public class IMChattingHelper {

    private static IMChattingHelper instance;
    /** 正在同步离线消息 */
    private static boolean mSyncOffline = false;

    public static synchronized IMChattingHelper getInstance() {
        if (instance == null) {
            instance = new IMChattingHelper();
        }
        return instance;
    }

    /**
     * 获取个人资料：资料在IM云上，这里IM云不连接（SDKCoreHelper），没有可取的资料
     */
    public void getPersonInfo() {
    }

    public static boolean isSyncOffline() {
        return mSyncOffline;
    }

    /**
     * 离线消息同步结束后，下载未完成的消息标为失败
     */
    public static void checkDownFailMsg() {
        IMessageSqlManager.markDownloadingFailed();
    }
}
