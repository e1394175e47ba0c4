/*
 * Stores notice messages in a SQLite table keyed by a text id and turns rows back into
 * NoticeMessageInfo objects. A shared instance from getInstance creates the table when it is
 * built; writes then go through DBHelper's writable database and reads through its readable one.
 * insert first asks checkData whether the id is already stored and hands off to update when it is,
 * so saving the same message twice rewrites one row instead of adding a second. Reads return a
 * page of the logged-in user's messages newest first, a single message by id, or the rows for a
 * list of ids that the caller builds.
 */
package com.calbenor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.calbenor.base.ApplicationData;
import com.calbenor.model.NoticeMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class NoticeMessageTable {

    /**
     * Filled on the first getInstance call; the constructor is public, so any extra instance runs
     * createTable again, which the IF NOT EXISTS clause makes harmless.
     */
    private static NoticeMessageTable instance = null;
    private static final String TABLE_NAME = "NoticeMsg";
    private static final String WHERE_CLAUSE = "id = ?";
    /**
     * id is a TEXT primary key, type falls back to -1 when an insert leaves it out, and userId
     * ties each row to the account that select filters on.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id TEXT PRIMARY KEY NOT NULL,"
            + "targetId TEXT NOT NULL,category TEXT NOT NULL ,msg TEXT ,url TEXT ,"
            + "msgTime TEXT,type INTEGER NOT NULL DEFAULT -1,"
            + "isRead INTEGER,userId  INTEGER  NOT NULL);";


    public static NoticeMessageTable getInstance() {
        // The first call builds the object, and its constructor creates the table; every later
        // call returns that same object.
        if (instance == null) {
            instance = new NoticeMessageTable();
        }
        return instance;
    }

    public NoticeMessageTable() {

        createTable();
    }

    /**
     * Static and synchronized, so it locks on the class rather than on an instance; an
     * SQLException is printed instead of thrown, so the constructor still finishes even if
     * creation fails.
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
    public synchronized boolean insert(NoticeMessageInfo info) {
        boolean isSuccess = false;
        //添加前判断是否存在
        if (checkData(info.getId())) {
            isSuccess = update(info);
        } else {
            ContentValues values = new ContentValues();
            values.put("userId", info.getUserId());
            values.put("id", info.getId());
            values.put("category", info.getCategory());  //分类
            values.put("targetId", info.getTargetId());
            values.put("msg", info.getMsg());
            values.put("url", info.getUrl());
            values.put("type", info.getType());
            values.put("msgTime", info.getMsgTime());
            // New messages always start unread, whatever info.getIsRead() holds.
            values.put("isRead", 0);
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any value above
            // -1 counts as success.
            long reusltId = DBHelper.getInstance().getWritableDatabase()
                    .insert(TABLE_NAME, null, values);
            if (reusltId > -1) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * 通过id来删除数据
     *
     * @return 恰好删除一条时返回true
     */
    public synchronized boolean delete(String id) {
        // id is the primary key, so a match removes one row and returns true; no match deletes 0
        // rows and returns false.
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
    public synchronized boolean update(NoticeMessageInfo info) {
        // Starts true and flips to false only when no row has this id; every column, id and isRead
        // included, is overwritten from info.
        boolean isSuccess = true;
        ContentValues values = new ContentValues();
        values.put("userId", info.getUserId());
        values.put("id", info.getId());
        values.put("category", info.getCategory());  //分类
        values.put("msg", info.getMsg());
        values.put("url", info.getUrl());
        values.put("type", info.getType());
        values.put("targetId", info.getTargetId());
        values.put("msgTime", info.getMsgTime());
        values.put("isRead", info.getIsRead());

        String[] whereArgs = new String[]{String.valueOf(info.getId())};
        int resulte;
        resulte = DBHelper.getInstance().getWritableDatabase().update(TABLE_NAME, values, WHERE_CLAUSE, whereArgs);
        if (resulte <= 0) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 分页查询当前用户的消息，每页20条，按时间倒序
     */
    public List<NoticeMessageInfo> select(int page) {
        List<NoticeMessageInfo> list = new ArrayList<NoticeMessageInfo>();
        // Only rows of the logged-in user are read, using the id taken from
        // ApplicationData.authinfo, which must already be set.
        String selection = "userId = " + ApplicationData.authinfo.getUserId();
        String groupBy = null;
        String having = null;
        String orderBy = "msgTime desc";
        // SQLite's "offset,count" form: page 0 gives "0,20" (rows 1–20) and page 2 gives "40,20"
        // (rows 41–60); a page past the end yields an empty list.
        String limit = page * 20 + ",20";
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE_NAME, null, selection, null, groupBy, having, orderBy, limit);
        // Stops when the position equals the row count, one step past the last row; on an empty
        // cursor moveToFirst leaves the position at 0, which already equals the count, so the body
        // never runs.
        for (cursor.moveToFirst(); cursor.getPosition() != cursor.getCount(); cursor.moveToNext()) {
            NoticeMessageInfo info = new NoticeMessageInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
            info.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            // msgTime is a TEXT column but is read as a long, relying on SQLite turning stored
            // numeric text into a number.
            info.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgTime")));
            info.setTargetId(cursor.getInt(cursor.getColumnIndex("targetId")));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * 通过id查询一条数据
     */
    public NoticeMessageInfo selectSingleInfo(String id) {
        // If no row matches, this default object is returned unchanged rather than null, so
        // callers can tell "not found" only from its field values.
        NoticeMessageInfo info = new NoticeMessageInfo();
        String selection = "id = ?";
        String[] selectionArgs = new String[]{id};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
        if (cursor.moveToFirst()) {
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
            info.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            info.setTargetId(cursor.getInt(cursor.getColumnIndex("targetId")));
            info.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgTime")));
        }
        cursor.close();
        return info;
    }

    /**
     * 校验数据是否存在
     */
    public boolean checkData(int id) {
        String selection = "id = ?";
        // The int id is turned into a string so it can be bound against the TEXT id column; insert
        // relies on this to choose between adding a row and updating one.
        String[] selectionArgs = new String[]{String.valueOf(id)};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
        // moveToFirst is true only when at least one row matched, and the cursor is closed before
        // the answer is returned.
        boolean isExist = cursor.moveToFirst();
        cursor.close();
        return isExist;
    }

    /**
     * @param ids 查询集合(语句: where id in("1","2","3"))
     * @return List<NoticeMessageInfo>
     */
    public List<NoticeMessageInfo> selectIn(String ids) {
        List<NoticeMessageInfo> list = new ArrayList<NoticeMessageInfo>();
        // ids is pasted as it stands inside in(...), so the caller must pass a ready
        // comma-separated list such as "1","2"; with no ORDER BY, SQLite chooses the order of the
        // results.
        String sql = "select * from " + TABLE_NAME + " where id in(" + ids + ")";
        Cursor cursor = DBHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        for (cursor.moveToFirst(); cursor.getPosition() != cursor.getCount(); cursor.moveToNext()) {
            NoticeMessageInfo info = new NoticeMessageInfo();
            info.setId(cursor.getInt(cursor.getColumnIndex("id")));
            info.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
            info.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
            info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            info.setTargetId(cursor.getInt(cursor.getColumnIndex("targetId")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            info.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
            info.setMsgTime(cursor.getLong(cursor.getColumnIndex("msgTime")));
            list.add(info);
        }
        cursor.close();
        return list;
    }
}
