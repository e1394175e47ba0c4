/*
 * Keeps voice records (file url, upload state, class and lesson details) in a SQLite table and
 * maps them to and from VoiceInfo. getInstance hands out a shared instance whose constructor
 * creates the table; writes use DBHelper's writable database and reads its readable one. insert
 * never looks for an existing row: it leaves id out so SQLite assigns one, while update finds its
 * row through info.getId(). Reads return a page of all rows with the highest ids first, the newest
 * row for a class, or the rows for a list of ids that the caller builds.
 */
package com.calbenor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.calbenor.model.VoiceInfo;

import java.util.ArrayList;
import java.util.List;

public class VoiceTable {

    /**
     * Created on the first getInstance call; because the constructor is public, each extra
     * instance runs createTable again, which IF NOT EXISTS turns into a no-op.
     */
    private static VoiceTable instance = null;
    private static final String TABLE_NAME = "Voice";
    private static final String WHERE_CLAUSE = "id = ?";
    /**
     * id is an INTEGER PRIMARY KEY, so SQLite gives it the next row id whenever an insert omits
     * it; all other columns accept null.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id INTEGER PRIMARY KEY,"
            + "url TEXT,classId TEXT,classType TEXT ,isUpload INTEGER,"
            + "studentName TEXT,lessonTime TEXT,lessonName TEXT,lessonNum TEXT,"
            + "voiceTime TEXT,partIndex TEXT);";

    public static VoiceTable getInstance() {
        // The first call builds the object, whose constructor creates the table; later calls
        // return that same object.
        if (instance == null) {
            instance = new VoiceTable();
        }
        return instance;
    }

    public VoiceTable() {

        createTable();
    }

    /**
     * Synchronized on the class, not on an instance; a failing CREATE is printed and swallowed, so
     * the constructor still completes.
     */
    public synchronized static void createTable() {
        try {
            DBHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 写入数据
     */
    public synchronized boolean insert(VoiceInfo info) {
        boolean isSuccess = false;
        // id is not put, so every call adds a new row with a fresh id, even for a recording that
        // is already stored; to change a row, call update instead.
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        // The isUpload column is filled from getProgressState, and every read copies it back into
        // both isUpload and progressState.
        values.put("isUpload", info.getProgressState());
        values.put("classId", info.getClassId());
        values.put("classType", info.getClassType());
        values.put("studentName", info.getStudnetName());
        values.put("lessonTime", info.getLessonTime());
        values.put("lessonName", info.getLessonName());
        values.put("lessonNum", info.getLessonNum());
        values.put("voiceTime", info.getVoiceTime());
        values.put("partIndex", info.getPartIndex());
        // A return of -1 means the insert failed; any other value is the new row id, so it counts
        // as success.
        long reusltId = DBHelper.getInstance().getWritableDatabase()
                .insert(TABLE_NAME, null, values);
        if (reusltId > -1) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * 通过id来删除数据
     *
     * @return 恰好删除一条时返回true
     */
    public synchronized boolean delete(String id) {
        // The string is compared with the integer key; SQLite's integer affinity turns numeric
        // text such as "7" into 7, so one row or none is removed.
        String[] whereArgs = new String[]{id};
        int resulte;
        resulte = DBHelper.getInstance().getWritableDatabase().delete(TABLE_NAME, WHERE_CLAUSE, whereArgs);
        if (resulte == 1) {
            return true;
        }
        return false;
    }

    /**
     * 更新数据
     */
    public synchronized boolean update(VoiceInfo info) {
        // Stays true unless no row has info.getId(); every column, including id, is rewritten from
        // info.
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("url", info.getUrl());
        values.put("isUpload", info.getProgressState());
        values.put("classId", info.getClassId());
        values.put("classType", info.getClassType());
        values.put("studentName", info.getStudnetName());
        values.put("lessonTime", info.getLessonTime());
        values.put("lessonName", info.getLessonName());
        values.put("lessonNum", info.getLessonNum());
        values.put("voiceTime", info.getVoiceTime());
        values.put("partIndex", info.getPartIndex());
        String[] whereArgs = new String[]{String.valueOf(info.getId())};
        int resulte;
        resulte = DBHelper.getInstance().getWritableDatabase().update(TABLE_NAME, values, WHERE_CLAUSE, whereArgs);
        if (resulte <= 0) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 分页查询录音，每页20条，按id倒序
     */
    public List<VoiceInfo> select(int page) {
        List<VoiceInfo> list = new ArrayList<VoiceInfo>();
        String groupBy = null;
        String having = null;
        String orderBy = "id desc";
        // Offset and count for SQLite: page 1 gives "20,20", which skips the 20 newest ids and
        // returns the next 20 (rows 21–40).
        String limit = page * 20 + ",20";
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE_NAME, null, null, null, groupBy, having, orderBy, limit);
        // Ends when the position reaches the row count; an empty cursor is already at that
        // position after moveToFirst, so an empty list is returned.
        for (cursor.moveToFirst(); cursor.getPosition() != cursor.getCount(); cursor.moveToNext()) {
            VoiceInfo info = new VoiceInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
            info.setProgressState(cursor.getInt(cursor.getColumnIndex("isUpload")));
            // classId, classType, lessonTime, voiceTime and partIndex are TEXT columns read as
            // numbers, relying on SQLite converting numeric text.
            info.setClassId(cursor.getInt(cursor.getColumnIndex("classId")));
            info.setClassType(cursor.getInt(cursor.getColumnIndex("classType")));
            info.setStudnetName(cursor.getString(cursor.getColumnIndex("studentName")));
            info.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
            info.setLessonNum(cursor.getString(cursor.getColumnIndex("lessonNum")));
            info.setLessonTime(cursor.getLong(cursor.getColumnIndex("lessonTime")));
            info.setVoiceTime(cursor.getInt(cursor.getColumnIndex("voiceTime")));
            info.setPartIndex(cursor.getInt(cursor.getColumnIndex("partIndex")));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * 通过classId查询一条数据
     */
    public VoiceInfo selectSingleInfo(String classId) {
        // If no row matches, this default VoiceInfo is returned instead of null.
        VoiceInfo info = new VoiceInfo();
        String selection = "classId = ?";
        String[] selectionArgs = new String[]{classId};
        String groupBy = null;
        String having = null;
        // Several rows can share a classId; sorting by id desc and reading only the first row
        // returns the latest insert, e.g. ids 3 and 9 for one class give 9.
        String orderBy = "id desc";
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor.moveToFirst()) {
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
            info.setProgressState(cursor.getInt(cursor.getColumnIndex("isUpload")));
            info.setClassId(cursor.getInt(cursor.getColumnIndex("classId")));
            info.setClassType(cursor.getInt(cursor.getColumnIndex("classType")));
            info.setStudnetName(cursor.getString(cursor.getColumnIndex("studentName")));
            info.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
            info.setLessonNum(cursor.getString(cursor.getColumnIndex("lessonNum")));
            info.setLessonTime(cursor.getLong(cursor.getColumnIndex("lessonTime")));
            info.setVoiceTime(cursor.getInt(cursor.getColumnIndex("voiceTime")));
            info.setPartIndex(cursor.getInt(cursor.getColumnIndex("partIndex")));
        }
        cursor.close();
        return info;
    }

    /**
     * 校验数据是否存在
     */
    public boolean checkData(int id) {
        String selection = "id = ?";
        // Reports whether a row with this id exists; unlike the notice table, this class's insert
        // never checks it first.
        String[] selectionArgs = new String[]{String.valueOf(id)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
        // True only when at least one row matched; the cursor is closed either way before
        // returning.
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    /**
     * @param ids 查询集合(语句: where id in("1","2","3"))
     * @return List<VoiceInfo>
     */
    public List<VoiceInfo> selectIn(String ids) {
        List<VoiceInfo> list = new ArrayList<VoiceInfo>();
        // The table name is written out here instead of using TABLE_NAME, and ids goes in as it
        // stands, so it must already be a comma-separated list like "1","2".
        String sql = "select * from Voice where id in(" + ids + ")";
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        // Same loop as in select: runs until the position equals the count, collecting one
        // VoiceInfo per row in the order SQLite returns them.
        for (cursor.moveToFirst(); cursor.getPosition() != cursor.getCount(); cursor.moveToNext()) {
            VoiceInfo info = new VoiceInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
            info.setProgressState(cursor.getInt(cursor.getColumnIndex("isUpload")));
            info.setClassId(cursor.getInt(cursor.getColumnIndex("classId")));
            info.setClassType(cursor.getInt(cursor.getColumnIndex("classType")));
            info.setStudnetName(cursor.getString(cursor.getColumnIndex("studentName")));
            info.setLessonName(cursor.getString(cursor.getColumnIndex("lessonName")));
            info.setLessonNum(cursor.getString(cursor.getColumnIndex("lessonNum")));
            info.setLessonTime(cursor.getLong(cursor.getColumnIndex("lessonTime")));
            info.setVoiceTime(cursor.getInt(cursor.getColumnIndex("voiceTime")));
            info.setPartIndex(cursor.getInt(cursor.getColumnIndex("partIndex")));

            list.add(info);
        }
        cursor.close();
        return list;
    }
}
