/*
 * Holds one SQLiteOpenHelper for the app's database file, which gets three tables on first use and
 * is rebuilt whenever the schema version changes. Callers get it through getInstance, which builds
 * the single instance once and then calls open. Every data method goes through getSqliteDb, which
 * calls getWritableDatabase each time and caches the handle. excutSQL and excutCursor log and
 * swallow errors, returning false or null instead.
 */
package com.letv.star.db.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.letv.star.util.LogUtil;

import java.util.ArrayList;

public class SQLitDbHelper extends SQLiteOpenHelper {

	private static final String name = "letv.db";
	/**
	 * Raising this number makes the framework call onUpgrade on devices with an older file, which
	 * drops and recreates the tables.
	 */
	private static final int version = 13;
	private static SQLitDbHelper mSqLitDbHelper = null;
	private SQLiteDatabase mSqliteDatabase;
	private final static String TAG = "sqlit";
	/**
	 * Sorting by name gives onUpgrade a fixed order for choosing which tables to keep.
	 */
	private static final String Find_TableNames_Sql = "SELECT name FROM sqlite_master WHERE type='table' ORDER BY name;";

	private SQLitDbHelper(Context context) {
		super(context, name, null, version);
	}

	/**
	 * The context is used only by the call that creates the instance; later calls ignore it.
	 */
	public static SQLitDbHelper getInstance(Context context) {
		if (mSqLitDbHelper == null) {
			synchronized (SQLitDbHelper.class) {
				if (mSqLitDbHelper == null) {
					mSqLitDbHelper = new SQLitDbHelper(context);
				}
			}
		}
		// Runs on every call, so each caller gets a helper whose database has been opened.
		mSqLitDbHelper.open();
		return mSqLitDbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_pmcontact (ID INTEGER PRIMARY KEY AUTOINCREMENT,RECUID TEXT,PUBUID TEXT,TYPE TEXT,PKID INTEGER,UNREAD INTEGER,NICK TEXT,DESC TEXT,PIC TEXT,SUCTYPE TEXT,TIME TimeStamp);");
		db.execSQL("CREATE TABLE t_pmessage (ID INTEGER PRIMARY KEY AUTOINCREMENT,RECUID TEXT,PUBUID TEXT,TYPE TEXT,PKID INTEGER,DESC TEXT,PIC TEXT,PICSIZE TEXT,URL TEXT,VID TEXT,SUCTYPE TEXT,ISREAD TEXT,BITMAP BLOB,STATE TEXT,UPLOADLENGTH TEXT,FILESIZE TEXT,FNAME TEXT,CONID TEXT,TIME TimeStamp);");
		db.execSQL("CREATE TABLE t_content (ID INTEGER PRIMARY KEY AUTOINCREMENT,URL TEXT,UPLOADSTATE TEXT,TYPE TEXT,UPLOADSIZE TEXT,FILESIZE TEXT,CWITH TEXT,CTIME TEXT,TITLE TEXT,VID TEXT,LON TEXT,LAT TEXT,UID TEXT,PICURL TEXT,ADDRESS TEXT,SIGN TEXT,LINK TEXT,ALBUM TEXT,DESC TEXT,MD5L TEXT,MD5 TEXT,CID TEXT,FNAME TEXT,FUPLOADID TEXT,TOKEN TEXT,SHARE TEXT,UPLOADURL TEXT,direction TEXT);");
	}

	public void createTable(String tablueSql) {
		getSqliteDb().execSQL(tablueSql);
	}

	/**
	 * 语句查询
	 */
	public Cursor excutCursor(String sql) {
		Cursor cursor = null;
		try {
			cursor = getSqliteDb().rawQuery(sql, null);
			Log.v(TAG, "excuteCursor OK ,sql: " + sql);
		} catch (Exception e) {
			Log.v(TAG, "excuteCursor err ,sql: " + sql);
		}
		return cursor;
	}

	/**
	 * Synchronized on the helper, the same lock that save, update and close hold, so these calls
	 * do not interleave.
	 */
	public synchronized boolean excutSQL(String sql) {
		boolean isExuteSql = false;
		try {
			getSqliteDb().execSQL(sql);
			LogUtil.log(TAG, "exutesql OK: sql:" + sql);
			isExuteSql = true;
		} catch (Exception e) {
			LogUtil.log(TAG, "exutesql err: sql:" + sql);
		}
		return isExuteSql;
	}

	/**
	 * 批量操作
	 */
	public void excutTransaction(ArrayList<String> sqlList) {
		// Because excutSQL catches its own errors, a failing statement is logged and skipped, and
		// the transaction is still marked successful, so the statements that ran are committed
		// together.
		getSqliteDb().beginTransaction();
		for (String sql : sqlList) {
			excutSQL(sql);
		}
		getSqliteDb().setTransactionSuccessful();
		getSqliteDb().endTransaction();
	}

	@Override
	public synchronized void close() {
		getSqliteDb().close();
		mSqliteDatabase = null;
		LogUtil.log("love", "close close  close close close close close !");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ArrayList<String> tabNameList = new ArrayList<String>();
		Cursor cursor = db.rawQuery(Find_TableNames_Sql, null);
		// i is the zero-based row index, so the first two names in sorted order are kept. For
		// example, android_metadata, sqlite_sequence, t_content, t_pmcontact and t_pmessage keep
		// the first two and drop the three t_ tables.
		int i = -1;
		while (cursor.moveToNext()) {
			String tabName = cursor.getString(0);
			i = i + 1;
			if (i >= 2) {
				tabNameList.add(tabName);
			}
			LogUtil.log("love", "tableName:" + tabName);
		}
		cursor.close();
		LogUtil.log("vendor--------", "onCreateonCreateonCreateonCreate");
		for (String tabName : tabNameList) {
			LogUtil.log("love", "drop tableName:" + tabName);
			db.execSQL(String.format("drop table if exists %s", tabName));
		}
		// Rebuilding through onCreate discards every row of the dropped tables, whatever
		// oldVersion was.
		onCreate(db);
	}

	private SQLiteDatabase getSqliteDb() {
		mSqliteDatabase = getWritableDatabase();
		return mSqliteDatabase;
	}

	public synchronized void save(String tableName, ContentValues cv) {
		getSqliteDb().insert(tableName, null, cv);
	}

	public synchronized void update(String tableName, ContentValues cv, String whereClause,
			String[] whereArgs) {
		getSqliteDb().update(tableName, cv, whereClause, whereArgs);
	}

	/**
	 * The isOpen check itself calls getWritableDatabase, which opens the file and runs onCreate or
	 * onUpgrade when needed.
	 */
	public void open() {
		if (!getSqliteDb().isOpen()) {
			getSqliteDb();
			SQLiteDatabase.openOrCreateDatabase(name, null);
		}
	}
}
