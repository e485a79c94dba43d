/*
 * Stores search keywords in a SQLite table, each with the time it was last used, and returns the
 * newest ones first. insertRecord calls isRecordExist first, so saving a keyword that is already
 * present only refreshes its time and each keyword keeps one row. queryRecord orders by that time
 * string and limits the row count. Raising the database version deletes the rows but keeps the
 * table.
 */
package cn.zalsazo.baoxianguanjia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MedicalDrugsHistoryDBHelper extends SQLiteOpenHelper {

    private static final int CURRENT_VERSION = 1;

    //默认存储记录条数
    public static final int DEFAULT_RECORD_ROWS = 10;

    //数据库名
    private static final String DATABASE_NAME = "medical_search_history.db3";

    //历史搜索表名
    public static final String TABLE_SEARACH_HISTORY = "search_history";

    //ID
    public static final String HISTORY_ID = "_id";

    //搜索关键字
    public static final String HISTORY_KEY_WORD = "keyword";

    //搜索时间
    public static final String HISTORY_TIME = "time";

    public MedicalDrugsHistoryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, CURRENT_VERSION);
    }

    public MedicalDrugsHistoryDBHelper(Context context, String name,
                                       SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The keyword column has no unique constraint, so uniqueness depends only on
        // insertRecord's check.
        String sql = String.format("create table %s ( %s integer primary key autoincrement , %s text , %s text)",
                TABLE_SEARACH_HISTORY, HISTORY_ID, HISTORY_KEY_WORD, HISTORY_TIME);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // An empty where clause deletes every row, and the table's columns stay as they were.
            db.delete(TABLE_SEARACH_HISTORY,"",null);
        }
    }

    /**
     * 保存搜索历史记录
     */
    public long insertRecord(String keyWord) {
        // The return value depends on the path: a new keyword returns the inserted row id, or -1
        // if the insert fails. A keyword saved before returns the number of updated rows, usually
        // 1, not a row id.
        if (isRecordExist(keyWord)) {
            return updateRecord(keyWord);
        }

        ContentValues contentValues = new ContentValues(1);
        contentValues.put(HISTORY_KEY_WORD, keyWord);
        contentValues.put(HISTORY_TIME, getCurrentTime());

        SQLiteDatabase database = getWritableDatabase();
        long index = database.insert(TABLE_SEARACH_HISTORY, null, contentValues);
        return index;
    }

    /**
     * 更新搜索记录
     */
    public long updateRecord(String keyWord) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(HISTORY_TIME, getCurrentTime());

        SQLiteDatabase database = getWritableDatabase();
        // The keyword must match exactly; if it is absent, nothing is updated and 0 is returned.
        long index = database.update(TABLE_SEARACH_HISTORY, contentValues, "keyword = ?",
                new String[]{keyWord});
        return index;
    }

    /**
     * 判断该记录是否存在
     */
    public boolean isRecordExist(String keyword) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_SEARACH_HISTORY, null, "keyword = ?", new String[]{keyword}, null, null, null);
        // The cursor is closed right after counting, so this check leaves no cursor open.
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * 删除某条记录
     */
    public int deletedRecord(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_SEARACH_HISTORY, "keyword = ?", new String[]{keyword});
    }

    /**
     * 清空搜索记录
     */
    public int clearRecord() {
        SQLiteDatabase db = getWritableDatabase();
        return db.delete(TABLE_SEARACH_HISTORY,null,null);
    }

    /**
     * 从数据库中读取搜索列表
     */
    public Cursor queryRecord(int size) {
        SQLiteDatabase db = getReadableDatabase();
        // The times are fixed-width yyyy-MM-dd HH:mm:ss strings, so sorting the text by "time
        // desc" puts the newest first, and entries from the same second tie. The limit is passed
        // as text, and the caller owns the returned cursor and must close it.
        return db.query(TABLE_SEARACH_HISTORY, null, null, null, null, null, "time desc", "" + size);
    }

    public Cursor queryRecord() {
        return queryRecord(DEFAULT_RECORD_ROWS);
    }

    /**
     * 获取当前时间
     */
    private String getCurrentTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe to
        // share.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }
}
