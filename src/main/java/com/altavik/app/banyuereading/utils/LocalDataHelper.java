package com.altavik.app.banyuereading.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库
 */
public class LocalDataHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "local_data.db";
    private static final int DB_VERSION = 1;

    public LocalDataHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE local_pictures (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 本地图片
     */
    public static class LocalPictures {
        public String path;
    }

    public List<LocalPictures> listLocalPicture() {
        List<LocalPictures> list = new ArrayList<>();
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
}
