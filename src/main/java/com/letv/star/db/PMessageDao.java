/*
 * Stores private message rows in the SQLite table t_pmessage and reads them back, converting
 * between HashMaps with lowercase keys and the table's uppercase columns. save and update build
 * ContentValues from a map and pass them to the shared SQLitDbHelper; update matches rows by
 * FNAME. The delete and lookup methods build SQL text with every value passed through quote, run
 * it through BaseDao's excuteSql or excuteCursor, and then mostly call close. getAllByUid returns
 * the messages between two user ids, in either direction.
 */
package com.letv.star.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.letv.star.db.dbhelper.SQLitDbHelper;
import com.letv.star.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PMessageDao extends BaseDao {
	public static final String ID = "ID";
	public static final String TYPE = "TYPE";
	public static final String PKID = "PKID";
	public static final String RECUID = "RECUID";
	public static final String PUBUID = "PUBUID";
	public static final String TIME = "TIME";
	public static final String TEXT = "text";
	public static final String TYPETEXT = "text";
	public static final String TYPEVEDIO = "video";
	public static final String PIC = "PIC";
	public static final String URL = "URL";
	public static final String DESC = "DESC";
	public static final String VID = "VID";
	/**
	 * A TYPE equal to this value sends save and update down the video branch; any other non-empty
	 * type is stored as a text message.
	 */
	public static final String VIDEO = "video";
	public static final String SUCTYPE = "SUCTYPE";
	public static final String ISREAD = "ISREAD";
	public static final String BITMAP = "BITMAP";
	public static final String STATE = "STATE";
	public static final String UPLOADLENGTH = "UPLOADLENGTH";
	public static final String FILESIZE = "FILESIZE";
	public static final String FNAME = "FNAME";
	public static final String PICSIZE = "PICSIZE";
	public static final String CONID = "CONID";

	private static final String tableName = "t_pmessage";
	/**
	 * TIME is declared as TimeStamp, which gives SQLite NUMERIC affinity. PKID has INTEGER
	 * affinity, so numeric strings written to it are stored as integers.
	 */
	public static final String createTableSql = "CREATE TABLE t_pmessage ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "RECUID TEXT,"
			+ "PUBUID TEXT,"
			+ "TYPE TEXT,"
			+ "PKID INTEGER,"
			+ "DESC TEXT,"
			+ "PIC TEXT,"
			+ "PICSIZE TEXT,"
			+ "URL TEXT,"
			+ "VID TEXT,"
			+ "SUCTYPE TEXT,"
			+ "ISREAD TEXT,"
			+ "BITMAP BLOB,"
			+ "STATE TEXT,"
			+ "UPLOADLENGTH TEXT,"
			+ "FILESIZE TEXT,"
			+ "FNAME TEXT," + "CONID TEXT," + "TIME TimeStamp" + ");";

	public PMessageDao(Context context) {
		super(context);
	}

	@Override
	public String getTableSql() {
		return createTableSql;
	}

	@Override
	public ArrayList<Object> getAll() {
		// Returns null rather than an empty list, so callers of getAll must check for null.
		return null;
	}

	@Override
	public void save(HashMap<String, Object> map) {
		if (map != null) {
			// A map whose "type" is missing or empty is skipped without any insert. Every value
			// read from the map is cast to String, so a value of another type throws
			// ClassCastException.
			String mType = (String) map.get("type");
			if (!TextUtils.isEmpty(mType)) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(RECUID, (String) map.get("recuid"));
				contentValues.put(PUBUID, (String) map.get("pubuid"));
				contentValues.put(PKID, (String) map.get("pkid"));
				contentValues.put(TIME, (String) map.get("time"));
				contentValues.put(TYPE, (String) map.get("type"));
				// A missing isread is stored as an empty string, not NULL.
				if (map.get("isread") != null) {
					contentValues.put(ISREAD, (String) map.get("isread"));
				} else {
					contentValues.put(ISREAD, "");
				}
			
				// Text rows keep desc and blank PIC and PICSIZE. Video rows blank DESC and store
				// pic, picsize, state, uploadlength and filesize. STATE, UPLOADLENGTH and FILESIZE
				// are never set for text rows, so they stay NULL there.
				if (!VIDEO.equals(mType)) {
					contentValues.put(DESC, (String) map.get("desc"));
					contentValues.put(PIC, "");
					contentValues.put(PICSIZE, "");
				} else {
					contentValues.put(DESC, "");
					contentValues.put(PIC, (String) map.get("pic"));
					contentValues.put(PICSIZE, (String) map.get("picsize"));
					contentValues.put(STATE, (String) map.get("state"));
					contentValues.put(UPLOADLENGTH,
							(String) map.get("uploadlength"));
					contentValues.put(FILESIZE, (String) map.get("filesize"));

				}
				// These optional fields default to an empty string, so a newly saved row never
				// holds NULL in FNAME, URL, CONID, VID or SUCTYPE.
				if (map.get("fname") != null) {
					contentValues.put(FNAME, (String) map.get("fname"));
				} else {
					contentValues.put(FNAME, "");
				}
				if (map.get("url") != null) {
					contentValues.put(URL, (String) map.get("url"));
				} else {
					contentValues.put(URL, "");
				}
				if (map.get("conid") != null) {
					contentValues.put(CONID, (String) map.get("conid"));
				} else {
					contentValues.put(CONID, "");
				}

				if (map.get("vid") != null) {
					contentValues.put(VID, (String) map.get("vid"));
				} else {
					contentValues.put(VID, "");
				}
				if (map.get("pubsuctype") != null) {
					contentValues.put(SUCTYPE, (String) map.get("pubsuctype"));
				} else {
					contentValues.put(SUCTYPE, "");
				}
				SQLitDbHelper.getInstance(context).save(tableName,
						contentValues);
			}
		}
	}

	@Override
	public void save(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {
			// Each item is inserted on its own; a null item is ignored by save's null check.
			for (HashMap<String, Object> item : list) {
				save(item);
			}
		}

	}

	@Override
	public void clear() {
		String clearSql = "delete from t_pmessage";
		excuteSql(clearSql);
		close();
	}

	public void deleteByUid(String uid, String ouid) {

		// AND binds tighter than OR, so the condition reads (PUBUID=uid AND RECUID=ouid) OR
		// (RECUID=uid AND PUBUID=ouid). For uid "a" and ouid "b", this removes both a→b and b→a
		// messages.
		String clearSql = "delete from t_pmessage where PUBUID=" + quote(uid)
				+ " and RECUID=" + quote(ouid) + " or RECUID=" + quote(uid) + " and PUBUID="
				+ quote(ouid);
		excuteSql(clearSql);
		close();
	}

	@Override
	public void delete(HashMap<String, Object> itemMap) {
		// itemMap must not be null. Its "id" value is quoted as text and compared with the integer
		// ID column.
		String sql = "delete from t_pmessage where ID=" + quote(itemMap.get("id"));
		excuteSql(sql);
		close();
	}
	public void deleteByName(String name){
		// quotes inside the name are doubled so they stay part of the literal
		String sql = "delete from t_pmessage where FNAME='"
				+ String.valueOf(name).replace("'", "''") + "'";
		excuteSql(sql);
		close();
	}
	public void deleteByPkid(String pkid){
		String sql = "delete from t_pmessage where PKID=" + quote(pkid);
		excuteSql(sql);
		close();
	}
	
	public boolean checkPkid(String pkid){
		boolean has=false;
		String sql="select * from t_pmessage where PKID="+quote(pkid);
		Cursor cursor=excuteCursor(sql);
		// A null cursor returns false without calling close.
		if(cursor==null){
			return has;
		}
		if(cursor.moveToNext()){
			has=true;
		}
		cursor.close();
		close();
		return has;
	}

	/**
	 * Doubles each single quote so the value stays inside one SQL literal, e.g. O'Neil becomes
	 * 'O''Neil'. A null becomes the bare word NULL, and a comparison like PKID=NULL matches no
	 * rows.
	 */
	private static String quote(Object value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	
	@Override
	public ArrayList<Object> getAllByUid(String uid, String ouid) {
		ArrayList<Object> resultList = new ArrayList<Object>();
		// Columns are read back by position, so this select list and the indexes below must stay
		// in step.
		String sql = "select ID,RECUID,PUBUID,TYPE,PKID,DESC,PIC,PICSIZE,URL,VID,SUCTYPE,ISREAD,BITMAP,STATE,UPLOADLENGTH,FILESIZE,FNAME,CONID,TIME from t_pmessage where PUBUID="
				+ quote(uid)
				+ " and RECUID="
				+ quote(ouid)
				+ " or RECUID="
				+ quote(uid)
				+ " and PUBUID=" + quote(ouid);

		Cursor cursor = excuteCursor(sql);

		if (cursor != null) {
			HashMap<String, Object> item;
			while (cursor.moveToNext()) {
				item = new HashMap<String, Object>();
				// Every column is read with getString, so ID and PKID come back as text.
				item.put("id", cursor.getString(0));
				item.put("recuid", cursor.getString(1));
				item.put("pubuid", cursor.getString(2));
				item.put("type", cursor.getString(3));
				item.put("pkid", cursor.getString(4));
				item.put("desc", cursor.getString(5));
				item.put("pic", cursor.getString(6));
				item.put("picsize", cursor.getString(7));
				item.put("url", cursor.getString(8));
				item.put("vid", cursor.getString(9));
				// SUCTYPE is returned under "pubsuctype", the same key save reads it from.
				item.put("pubsuctype", cursor.getString(10));
				item.put("isread", cursor.getString(11));
				// Index 12, BITMAP, is skipped, so the blob is never returned.
				item.put("state", cursor.getString(13));
				item.put("uploadlength", cursor.getString(14));
				item.put("filesize", cursor.getString(15));
				item.put("fname", cursor.getString(16));
				item.put("conid", cursor.getString(17));
				item.put("time", cursor.getString(18));
				resultList.add(item);
			}
			cursor.close();
		}
		close();
		return resultList;
	}




	@Override
	public void update(HashMap<String, Object> map) {
		if (map != null) {
			String mType = (String) map.get("type");
			if (!TextUtils.isEmpty(mType)) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(RECUID, (String) map.get("recuid"));
				contentValues.put(PUBUID, (String) map.get("pubuid"));
				contentValues.put(PKID, (String) map.get("pkid"));
				contentValues.put(TIME, (String) map.get("time"));
				contentValues.put(TYPE, (String) map.get("type"));
                // conid is written as given, so a missing conid overwrites the column with NULL,
                // unlike in save.
                contentValues.put(CONID,(String) map.get("conid"));
                if (map.get("pic") != null) {
					contentValues.put(PIC, (String) map.get("pic"));
				} else {
					contentValues.put(PIC, "");
				}
                
				// Fields not set in a branch keep their stored values. Text updates leave STATE,
				// UPLOADLENGTH and PICSIZE alone, and video updates never touch FILESIZE.
				if (!VIDEO.equals(mType)) {
					contentValues.put(DESC, (String) map.get("desc"));
					
				} else {
					contentValues.put(DESC, "");
					contentValues.put(STATE, (String) map.get("state"));
					contentValues.put(UPLOADLENGTH,
							(String) map.get("uploadlength"));
					contentValues.put(PICSIZE, (String) map.get("picsize"));

				}
				if (map.get("pubsuctype") != null) {
					contentValues.put(SUCTYPE, (String) map.get("pubsuctype"));
				} else {
					contentValues.put(SUCTYPE, "");
				}
				String fname=(String) map.get("fname");
				LogUtil.log("fname===="+fname);
				// Rows are matched by file name, not ID, so every row sharing that FNAME gets the
				// same new values.
				String whereClause = "FNAME=?";
				String[] whereArgs = {fname};
				SQLitDbHelper.getInstance(context).update(tableName,
						contentValues, whereClause, whereArgs);
			}
		}
	}

}
