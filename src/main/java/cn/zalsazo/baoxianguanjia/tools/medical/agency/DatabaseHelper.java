/*
 * Keeps a SQLite history of searched places in the switchAddressHistory table, where each row ties
 * a keyword to an optional address, coordinates and a last-used timestamp. insertHistory upserts
 * by keyword. The updateHistory overloads only refresh the time of rows matched by keyword or by
 * exact coordinates. The query methods return open cursors ordered by that time, newest first,
 * which the caller must close. Coordinates are matched against Java's string form of the doubles.
 */
package cn.zalsazo.baoxianguanjia.tools.medical.agency;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.zalsazo.baoxianguanjia.utils.Utils;

import com.baidu.mapapi.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "restaurant.db3";

	public static final String TABLE_SWITCH_ADDRESS_HISTORY = "switchAddressHistory";

	public static final String HISTORY_ID = "_id";
	public static final String HISTORY_KEY_WORD = "keyword";
	public static final String HISTORY_ADDRESS = "address";
	public static final String HISTORY_LATITUDE = "latitude";
	public static final String HISTORY_LONGITUDE = "longitude";
	public static final String HISTORY_TIME = "time";

	public DatabaseHelper(Context context) {
		// The database version comes from Utils.getAppVersionName; when it rises, onUpgrade wipes
		// the history.
		super(context, DATABASE_NAME, null, Utils.getAppVersionName(context));
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Column names in this statement must match the HISTORY_ constants that every query and
		// insert uses.
		StringBuilder createHistoryTable = new StringBuilder();
		createHistoryTable.append("Create table switchAddressHistory(");
		createHistoryTable.append("_id integer primary key autoincrement,");
		createHistoryTable.append("keyword text,");
		createHistoryTable.append("address text,");
		createHistoryTable.append("latitude text,");
		createHistoryTable.append("longitude text,");
		createHistoryTable.append("time text,");
		createHistoryTable.append("UNIQUE (latitude)");
		createHistoryTable.append("UNIQUE (longitude))");
		sqLiteDatabase.execSQL(createHistoryTable.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		if(newVersion>oldVersion){//版本升级，清空原有数据
			// Only the rows are deleted; the table and its columns stay as they were.
			sqLiteDatabase.delete(TABLE_SWITCH_ADDRESS_HISTORY,"",null);
		}
	}

	public boolean isLocationExist(LatLng latLng) {
		SQLiteDatabase db = getReadableDatabase();
		// Each coordinate is bound as Java's string of the double (31.2 becomes "31.2"); the
		// method returns true if any row matches.
		Cursor cursor = db.query(TABLE_SWITCH_ADDRESS_HISTORY, null, "latitude = ? and longitude =?",
				new String[]{"" + latLng.latitude, "" + latLng.longitude}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Refreshes only the time column of rows at exactly these coordinates; no row is inserted when
	 * none match.
	 */
	public void updateHistory(LatLng latLng) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(HISTORY_TIME, getCurrentTime());
		db.update(TABLE_SWITCH_ADDRESS_HISTORY, contentValues, "latitude = ? and longitude =?",
				new String[]{"" + latLng.latitude, "" + latLng.longitude});
	}

	public boolean isAddressExist(String keyWord) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SWITCH_ADDRESS_HISTORY, null, "keyword = ? ",
				new String[]{keyWord}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * Expects a row for keyWord to exist, as isAddressExist reports, then parses the latitude and
	 * longitude text of the first match back into doubles.
	 */
	public LatLng getAddress(String keyWord){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SWITCH_ADDRESS_HISTORY, null, "keyword = ? ",
				new String[]{keyWord}, null, null, null);
		cursor.moveToNext();
		double latitude = cursor.getDouble(cursor.getColumnIndex(HISTORY_LATITUDE));
		double longitude = cursor.getDouble(cursor.getColumnIndex(HISTORY_LONGITUDE));
		cursor.close();
		return new LatLng(latitude,longitude);
	}


	/**
	 * Touches the timestamp of keyWord's row so that it sorts first in the history queries.
	 */
	public void updateHistory(String keyWord) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(HISTORY_TIME, getCurrentTime());
		db.update(TABLE_SWITCH_ADDRESS_HISTORY, contentValues,"keyword = ? ",
				new String[]{keyWord});
	}

	/**
	 * Upsert keyed on keyword: an existing row is updated, otherwise a new one is inserted, and
	 * the time is always set to now.
	 */
	public void insertHistory(String keyWord, String address, LatLng latLng) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues(1);
		values.put(HISTORY_KEY_WORD, keyWord);
		// A null address or latLng leaves those columns unset (or as they were).
		if (address != null) {
			values.put(HISTORY_ADDRESS, address);
		}
		if (latLng != null) {
			values.put(HISTORY_LATITUDE, latLng.latitude);
			values.put(HISTORY_LONGITUDE, latLng.longitude);
		}
		values.put(HISTORY_TIME, getCurrentTime());
		// Exceptions (e.g. coordinates another keyword already holds) are printed and swallowed;
		// the caller gets no failure signal.
		try {
			if (isAddressExist(keyWord)) {//存在就更新
				db.update(TABLE_SWITCH_ADDRESS_HISTORY, values, "keyword = ? ", new String[]{keyWord});
			} else {//不存在就插入
				db.insert(TABLE_SWITCH_ADDRESS_HISTORY, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records a bare keyword; for an existing keyword only its time changes, because address and
	 * coordinates are left out of the values.
	 */
	public void insertHistory(String keyWord) {
		insertHistory(keyWord, null, null);
	}

	/**
	 * Rows with _id below maxID, newest time first; the caller owns the returned cursor and must
	 * close it.
	 */
	public Cursor quaryHistory(int maxID) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SWITCH_ADDRESS_HISTORY, null, "_id < ?",
				new String[]{"" + maxID}, null, null, "time desc");
		return cursor;
	}

	/**
	 * The whole history, newest first; ordering by time desc works because the yyyy-MM-dd HH:mm:ss
	 * text sorts as a string in time order.
	 */
	public Cursor quaryHistory() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(TABLE_SWITCH_ADDRESS_HISTORY, null, null, null, null, null,
				"time desc");
		return cursor;
	}

	public void clearHistory() {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes every history row but keeps the table.
		db.delete(TABLE_SWITCH_ADDRESS_HISTORY, "", null);
	}

	/**
	 * A fixed-width stamp with the most significant field first, so text order equals time order.
	 */
	private String getCurrentTime() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return simpleDateFormat.format(new Date());
	}
}
