/*
 * Process-wide SQLite open helper for calbenor.db at version 1; onCreate and onUpgrade do nothing
 * here.
 */
package com.calbenor.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calbenor.base.ApplicationData;

/**
 * 应用的数据库；各表（VoiceTable、NoticeMessageTable）在第一次使用时自己建表
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "calbenor.db";
    private static final int DB_VERSION = 1;
    private static DBHelper instance;

    private DBHelper() {
        // Uses the application instance as context, so getInstance must not be called before
        // ApplicationData.onCreate has set it.
        super(ApplicationData.getInstance(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first callers share one helper.
     */
    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
