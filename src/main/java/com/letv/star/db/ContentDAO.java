/*
 * Stores upload records in the SQLite table t_content and converts them to and from HashMaps. The
 * map keys are lowercase names such as "fname", "loc" and "pic" rather than the column names. Each
 * method gets a database from the shared SQLitDbHelper, runs one statement or query, and closes it
 * before returning. Rows are addressed by FNAME in update, delete, check and getUploadInfo, by ID
 * in deleteById, and by SIGN in getData.
 */
package com.letv.star.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.letv.star.db.dbhelper.SQLitDbHelper;
import com.letv.star.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentDAO {
	private SQLitDbHelper openHelper;
	private Context context;// 上下文

	private static final String tableName = "t_content";// 表名

	// 表字段名
	public static final String ID = "ID";
	public static final String URL = "URL";
	public static final String UPLOADSTATE = "UPLOADSTATE";
	public static final String UPLOADSIZE = "UPLOADSIZE";
	public static final String FILESIZE = "FILESIZE";
	public static final String CWITH = "CWITH";
	public static final String CTIME = "CTIME";
	public static final String TITLE = "TITLE";
	public static final String TYPE = "TYPE";
	public static final String VID = "VID";
	public static final String UID = "UID";
	public static final String LON = "LON";
	public static final String LAT = "LAT";
	public static final String PICURL = "PICURL";
	public static final String ADDRESS = "ADDRESS";
	public static final String SIGN = "SIGN";
	public static final String LINK = "LINK";
	public static final String ALBUM = "ALBUM";
	public static final String DESC = "DESC";
	public static final String MD5L = "MD5L";
	public static final String MD5 = "MD5";
	public static final String CID = "CID";
	public static final String FNAME = "FNAME";
	public static final String FUPLOADID = "FUPLOADID";
	public static final String TOKEN = "TOKEN";
	public static final String SHARE = "SHARE";
	/**
	 * The only lowercase column name; SQLite matches column names without regard to case.
	 */
	public static final String DIRECTION = "direction";
	public static final String UPLOADURL = "UPLOADURL";

	/**
	 * 创建表
	 */
	public static final String createTableSql = "CREATE TABLE " + tableName
			+ " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + URL
			+ " TEXT," + UPLOADSTATE + " TEXT," + TYPE + " TEXT," + UPLOADSIZE
			+ " TEXT," + FILESIZE + " TEXT," + CWITH + " TEXT," + CTIME
			+ " TEXT," + TITLE + " TEXT," + VID + " TEXT," + LON + " TEXT,"
			+ LAT + " TEXT," + UID + " TEXT," + PICURL + " TEXT," + ADDRESS
			+ " TEXT," + SIGN + " TEXT," + LINK + " TEXT," + ALBUM + " TEXT,"
			+ DESC + " TEXT," + MD5L + " TEXT," + MD5 + " TEXT," + CID
			+ " TEXT," + FNAME + " TEXT," + FUPLOADID + " TEXT," + TOKEN
			+ " TEXT," + SHARE + " TEXT," + UPLOADURL + " TEXT," + DIRECTION
			+ " TEXT" + ");";

	/**
	 * Keeps the application-wide helper instance, while the context itself is stored as passed.
	 */
	public ContentDAO(Context context) {
		this.openHelper = SQLitDbHelper.getInstance(context
				.getApplicationContext());
		this.context = context;
	}

	/**
	 * 保存信息.
	 * 
	 * @param info
	 *            the data will be saved.
	 */
	public void save(HashMap<String, Object> info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Each value is cast to String, so a non-String value under any key throws
		// ClassCastException, and a missing key stores NULL. Several keys are renamed: "state" to
		// UPLOADSTATE, "uploadlength" to UPLOADSIZE, "with" to CWITH, "time" to CTIME, "pic" to
		// PICURL, "loc" to ADDRESS, "fmd5" to MD5.
		cv.put(URL, (String) info.get("url"));
		cv.put(FNAME, (String) info.get("fname"));
		cv.put(UPLOADSTATE, (String) info.get("state"));
		cv.put(UPLOADSIZE, (String) info.get("uploadlength"));
		cv.put(FILESIZE, (String) info.get("filesize"));
		cv.put(CWITH, (String) info.get("with"));
		cv.put(CTIME, (String) info.get("time"));
		cv.put(TITLE, (String) info.get("title"));
		cv.put(TYPE, (String) info.get("type"));
		cv.put(LON, (String) info.get("lon"));
		cv.put(LAT, (String) info.get("lat"));
		cv.put(UID, (String) info.get("uid"));
		cv.put(PICURL, (String) info.get("pic"));
		cv.put(ADDRESS, (String) info.get("loc"));
		cv.put(SIGN, (String) info.get("sign"));
		// The key "LINK" is uppercase and "uploadUrl" camel-case; getData and getUploadInfo put
		// values back under the same keys.
		cv.put(LINK, (String) info.get("LINK"));
		cv.put(DESC, (String) info.get("desc"));
		cv.put(ALBUM, (String) info.get("album"));
		cv.put(CID, (String) info.get("cid"));
		cv.put(FUPLOADID, (String) info.get("fuploadid"));
		cv.put(MD5, (String) info.get("fmd5"));
		cv.put(MD5L, (String) info.get("fmd5l"));
		cv.put(TOKEN, (String) info.get("token"));
		String share = (String) info.get("share");
		// A null or empty share becomes "0", so every row inserted here has a SHARE value.
		if (TextUtils.isEmpty(share)) {
			share = "0";
		}
		cv.put(SHARE, share);
		cv.put(UPLOADURL, (String) info.get("uploadUrl"));
		cv.put(DIRECTION, (String) info.get("direction"));
		// ID comes from AUTOINCREMENT and VID is left NULL; insert reports failure by returning -1
		// rather than by throwing.
		db.insert(tableName, null, cv);
		db.close();
	}

	/**
	 * 更新.
	 * 
	 * @param info
	 *            the data will be updated.
	 */
	public void update(HashMap<String, Object> info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Rewrites eleven columns of every row whose FNAME matches. The bind array must follow the
		// placeholder order, with fname last.
		String sql = "update " + tableName + " set " + LON + "=?," + LAT
				+ "=?," + ADDRESS + "=?," + UPLOADSIZE + "=?," + UPLOADSTATE
				+ "=?," + CWITH + "=?," + CTIME + "=?," + DESC + "=?," + TYPE
				+ "=?," + DIRECTION + "=?," + SHARE + "=? where " + FNAME
				+ "=?";
		// Unlike save, a missing "share" here writes NULL rather than "0".
		db.execSQL(
				sql,
				new Object[] { (String) info.get("lon"), (String) info.get("lat"),
						(String) info.get("loc"), (String) info.get("uploadlength"),
						(String) info.get("state"), (String) info.get("with"),
						(String) info.get("time"),
						(String) info.get("desc"), (String) info.get("type"),
						(String) info.get("direction"), (String) info.get("share"),
						(String) info.get("fname") });
		db.close();
	}

	
	
	
	/**
	 * delete the data through the name.
	 */
	public void delete(HashMap<String, Object> info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Removes every row with this file name, not just the first.
		String sql = "delete from " + tableName + " where " + FNAME + "=?";
		db.execSQL(sql, new Object[] { (String) info.get("fname") });
		db.close();
	}

	/**
	 * delete the data through the id.
	 */
	public void deleteById(HashMap<String, Object> info) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String sql = "delete from " + tableName + " where " + ID + "=?";
		// The "id" value must be a String; it still matches the INTEGER ID column, because SQLite
		// applies the column's numeric affinity to the bound text.
		db.execSQL(sql, new Object[] { (String) info.get("id") });
		db.close();
	}

	/**
	 * get the data through the sign.
	 */
	public List<HashMap<String, Object>> getData(String sign) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase sdb = openHelper.getWritableDatabase();
		String sql = "select * from " + tableName + " where " + SIGN + "=?";
		// Returns all rows with the given sign; an empty list means none matched.
		Cursor cursor = sdb.rawQuery(sql, new String[] { sign });
		while (cursor.moveToNext()) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// Columns are read by position, so these indexes follow the column order in
			// createTableSql: 0 is ID, 22 is FNAME, 27 is DIRECTION. Adding or reordering columns
			// there shifts every index.
			item.put("id", cursor.getString(0));
			item.put("url", cursor.getString(1));
			item.put("state", cursor.getString(2));
			item.put("type", cursor.getString(3));
			item.put("uploadlength", cursor.getString(4));
			item.put("filesize", cursor.getString(5));
			item.put("with", cursor.getString(6));
			item.put("time", cursor.getString(7));
			item.put("title", cursor.getString(8));
			item.put("vid", cursor.getString(9));
			item.put("lon", cursor.getString(10));
			item.put("lat", cursor.getString(11));
			item.put("uid", cursor.getString(12));
			item.put("pic", cursor.getString(13));
			item.put("loc", cursor.getString(14));
			item.put("sign", cursor.getString(15));
			item.put("LINK", cursor.getString(16));
			item.put("album", cursor.getString(17));
			item.put("desc", cursor.getString(18));
			item.put("fmd5l", cursor.getString(19));
			item.put("fmd5", cursor.getString(20));
			item.put("cid", cursor.getString(21));
			item.put("fname", cursor.getString(22));
			item.put("fuploadid", cursor.getString(23));
			item.put("token", cursor.getString(24));
			item.put("share", cursor.getString(25));
			item.put("uploadUrl", cursor.getString(26));
			item.put("direction", cursor.getString(27));
			list.add(item);
		}
		// Cursor and database are both closed before returning, so the list holds only the strings
		// already read.
		cursor.close();
		sdb.close();
		return list;
	}

	/**
	 * Looks up one upload by file name, using the same positional column mapping as getData.
	 */
	public HashMap<String, Object> getUploadInfo(String fname) {
		SQLiteDatabase sdb = openHelper.getWritableDatabase();
		String sql = "select * from " + tableName + " where " + FNAME + "=?";
		Cursor cursor = sdb.rawQuery(sql, new String[] { fname });
		HashMap<String, Object> uploadinfo = null;
		// Only the first matching row is read; null is returned when no row has this file name.
		if (cursor.moveToNext()) {
			uploadinfo = new HashMap<String, Object>();
			uploadinfo.put("id", cursor.getString(0));
			uploadinfo.put("url", cursor.getString(1));
			uploadinfo.put("state", cursor.getString(2));
			uploadinfo.put("type", cursor.getString(3));
			uploadinfo.put("uploadlength", cursor.getString(4));
			uploadinfo.put("filesize", cursor.getString(5));
			uploadinfo.put("with", cursor.getString(6));
			uploadinfo.put("time", cursor.getString(7));
			uploadinfo.put("title", cursor.getString(8));
			uploadinfo.put("vid", cursor.getString(9));
			uploadinfo.put("lon", cursor.getString(10));
			uploadinfo.put("lat", cursor.getString(11));
			uploadinfo.put("uid", cursor.getString(12));
			uploadinfo.put("pic", cursor.getString(13));
			uploadinfo.put("loc", cursor.getString(14));
			uploadinfo.put("sign", cursor.getString(15));
			uploadinfo.put("LINK", cursor.getString(16));
			uploadinfo.put("album", cursor.getString(17));
			uploadinfo.put("desc", cursor.getString(18));
			uploadinfo.put("fmd5l", cursor.getString(19));
			uploadinfo.put("fmd5", cursor.getString(20));
			uploadinfo.put("cid", cursor.getString(21));
			uploadinfo.put("fname", cursor.getString(22));
			uploadinfo.put("fuploadid", cursor.getString(23));
			uploadinfo.put("token", cursor.getString(24));
			uploadinfo.put("share", cursor.getString(25));
			uploadinfo.put("uploadUrl", cursor.getString(26));
			uploadinfo.put("direction", cursor.getString(27));
		}
		cursor.close();
		sdb.close();
		return uploadinfo;
	}

	public boolean check(String fname) {
		// True when at least one row has this file name.
		boolean result = true;
		SQLiteDatabase sdb = openHelper.getWritableDatabase();
		String sql = "select * from " + tableName + " where " + FNAME + "=?";
		Cursor cursor = sdb.rawQuery(sql, new String[] { fname });
		if (!cursor.moveToNext()) {
			result = false;
		}
		cursor.close();
		sdb.close();
		return result;
	}

	public int getCount() {
		SQLiteDatabase sdb = openHelper.getWritableDatabase();
		// The count comes from the cursor's row count over all IDs.
		String sql = "select ID from " + tableName + " ";
		Cursor cursor = sdb.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		sdb.close();
		return count;
	}

	public void clear() {
		LogUtil.log("uploadinfoDao", "clear");
		// Deletes all rows; AUTOINCREMENT keeps its counter, so later inserts continue from the
		// highest ID ever used.
		String sql = "delete from " + tableName + " ";
		SQLiteDatabase sdb = openHelper.getWritableDatabase();
		sdb.execSQL(sql);
		sdb.close();
	}
}
