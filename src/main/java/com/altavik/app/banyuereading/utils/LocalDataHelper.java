/*
 * Local SQLite database for the app, with three tables: saved picture paths, search history and
 * appointment history. Writes go through getWritableDatabase with bound parameters. Reads open a
 * cursor, map each row to a plain object by column position, and close the cursor in finally. Each
 * list comes back newest first by ordering on the autoincrement id, and an empty table gives an
 * empty list rather than null.
 */
package com.altavik.app.banyuereading.utils;

import android.content.Context;

import com.altavik.app.banyuereading.Base.AppointmentHistory;
import com.altavik.app.banyuereading.Base.SearchHistory;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库
 */
public class LocalDataHelper extends SQLiteOpenHelper {

    /**
     * The name and version together identify the database file.
     */
    private static final String DB_NAME = "local_data.db";
    private static final int DB_VERSION = 1;

    public LocalDataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * onCreate runs only when the database file does not yet exist on the device, so schema edits
     * here do not reach databases that are already installed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except id is TEXT, including the counts and times in appointment_history,
        // so all entity fields are read back as strings.
        db.execSQL("CREATE TABLE local_pictures (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
        db.execSQL("CREATE TABLE search_history (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
        db.execSQL("CREATE TABLE appointment_history (id INTEGER PRIMARY KEY AUTOINCREMENT, site_id TEXT, site_no TEXT, "
                + "site_name TEXT, site_address TEXT, coordinate TEXT, book_num TEXT, count TEXT, insert_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 本地图片
     */
    public static class LocalPictures {
        /**
         * Only the path is kept; the row id is not read into this object.
         */
        public String path;
    }

    public List<LocalPictures> listLocalPicture() {
        List<LocalPictures> list = new ArrayList<>();
        // Only the path column is requested, so index 0 is the path; id DESC puts the most
        // recently inserted picture first.
        Cursor cursor = getReadableDatabase().query("local_pictures", new String[]{"path"}, null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                LocalPictures picture = new LocalPictures();
                picture.path = cursor.getString(0);
                list.add(picture);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 搜索历史，最近的在前
     */
    public void insertSearchHistory(SearchHistory searchHistory) {
        // Duplicates are not checked: searching the same text twice stores two rows, and
        // listSearchHistory returns both.
        getWritableDatabase().execSQL("INSERT INTO search_history (content) VALUES (?)", new Object[]{searchHistory.content});
    }

    public List<SearchHistory> listSearchHistory() {
        List<SearchHistory> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT content FROM search_history ORDER BY id DESC", null);
        try {
            while (cursor.moveToNext()) {
                SearchHistory searchHistory = new SearchHistory();
                searchHistory.content = cursor.getString(0);
                list.add(searchHistory);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void cleanSearchHistory() {
        // Deletes every row. The autoincrement counter keeps going, so later ids stay higher than
        // old ones and newest-first ordering still holds.
        getWritableDatabase().execSQL("DELETE FROM search_history");
    }

    /**
     * 预约过的站点，最近的在前
     */
    public void insertAppointmentHistory(AppointmentHistory history) {
        // The eight values must stay in the same order as the column list; a null field is stored
        // as SQL NULL.
        getWritableDatabase().execSQL("INSERT INTO appointment_history (site_id, site_no, site_name, site_address, coordinate, "
                        + "book_num, count, insert_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{history.site_id, history.site_no, history.site_name, history.site_address, history.coordinate,
                        history.book_num, history.count, history.insert_time});
    }

    public List<AppointmentHistory> listAppointmentHistory() {
        List<AppointmentHistory> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT site_id, site_no, site_name, site_address, coordinate, book_num, "
                + "count, insert_time FROM appointment_history ORDER BY id DESC", null);
        try {
            while (cursor.moveToNext()) {
                AppointmentHistory history = new AppointmentHistory();
                // Indexes 0 to 7 follow the SELECT column order, so adding a column to the query
                // means shifting these indexes.
                history.site_id = cursor.getString(0);
                history.site_no = cursor.getString(1);
                history.site_name = cursor.getString(2);
                history.site_address = cursor.getString(3);
                history.coordinate = cursor.getString(4);
                history.book_num = cursor.getString(5);
                history.count = cursor.getString(6);
                history.insert_time = cursor.getString(7);
                list.add(history);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
