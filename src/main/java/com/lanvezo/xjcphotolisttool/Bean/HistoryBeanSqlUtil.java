/*
 * Keeps history records in one SQLite table behind a shared instance on the application context.
 * Writes go through add, which updates the row with the same historyID or else inserts one. Reads
 * go through query, which turns rows into HistoryBean objects in insertion order.
 */
package com.lanvezo.xjcphotolisttool.Bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvezo.xjcphotolisttool.AD.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录的数据库，记录以 historyID 为键
 */
public class HistoryBeanSqlUtil extends SQLiteOpenHelper {
    private static final String TABLE = "history";
    private static HistoryBeanSqlUtil mInstance;
    private final Context mContext;

    private HistoryBeanSqlUtil(Context context) {
        super(context, "history.db", null, 1);
        mContext = context;
    }

    public static synchronized HistoryBeanSqlUtil getInstance() {
        // The instance is rebuilt whenever the application context differs from the one it was
        // made with, so it follows the current application context.
        if (mInstance == null || mInstance.mContext != MyApp.getContext()) {
            mInstance = new HistoryBeanSqlUtil(MyApp.getContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes that query reads, 0 for id through 6 for
        // time, so a new column has to go at the end.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, historyID TEXT UNIQUE, type TEXT,"
                + " imgPathSrc TEXT, imgPathDes TEXT, result TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 新增，historyID 已存在时替换那条记录
     */
    public void add(HistoryBean bean) {
        ContentValues values = new ContentValues();
        values.put("historyID", bean.historyID);
        values.put("type", bean.type);
        values.put("imgPathSrc", bean.imgPathSrc);
        values.put("imgPathDes", bean.imgPathDes);
        values.put("result", bean.result);
        values.put("time", bean.time);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the changed row count. A count of 0 means no record has this historyID
        // yet, so a new row is inserted and the UNIQUE constraint is not hit.
        if (db.update(TABLE, values, "historyID=?", new String[]{bean.historyID}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public HistoryBean searchByID(String historyID) {
        List<HistoryBean> list = query("historyID=?", new String[]{historyID});
        // historyID is unique, so the list holds at most one record; when there is none the result
        // is null.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 全部记录，最早的在前
     */
    public List<HistoryBean> searchAll() {
        return query(null, null);
    }

    public void delByID(String historyID) {
        getWritableDatabase().delete(TABLE, "historyID=?", new String[]{historyID});
    }

    private List<HistoryBean> query(String selection, String[] args) {
        List<HistoryBean> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, "id");
        while (cursor.moveToNext()) {
            list.add(new HistoryBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6)));
        }
        cursor.close();
        return list;
    }
}
