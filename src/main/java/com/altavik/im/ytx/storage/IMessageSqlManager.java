/*
 * IM message database with a session table that holds unread counts and a message table that holds
 * a download state. All access goes through static methods that call db(), which lazily opens one
 * shared helper on the ECApplication context.
 */
package com.altavik.im.ytx.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altavik.im.ytx.ECApplication;

/**
 * IM消息库：会话（含未读数）与消息
 */
public class IMessageSqlManager extends SQLiteOpenHelper {

    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DOWNLOAD_FAILED = 2;

    private static IMessageSqlManager instance;

    private IMessageSqlManager(Context context) {
        super(context, "ec_im.db", null, 1);
    }

    /**
     * synchronized so that two threads calling at once cannot create two helpers for the same
     * file.
     */
    private static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new IMessageSqlManager(ECApplication.getInstance());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE im_session (sessionId TEXT PRIMARY KEY, unreadCount INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE im_message (msgId TEXT PRIMARY KEY, sessionId TEXT, state INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 所有会话的未读消息数
     */
    public static int qureyAllSessionUnreadCount() {
        // SUM over no rows gives NULL, which getInt reads as 0, so an empty session table yields
        // 0.
        try (Cursor cursor = db().rawQuery("SELECT SUM(unreadCount) FROM im_session", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * 把下载未完成的消息标为下载失败
     */
    public static int markDownloadingFailed() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("state", STATE_DOWNLOAD_FAILED);
        // Returns the number of rows changed from STATE_DOWNLOADING to STATE_DOWNLOAD_FAILED; rows
        // in other states are untouched.
        return db().update("im_message", values, "state = ?", new String[]{String.valueOf(STATE_DOWNLOADING)});
    }
}
