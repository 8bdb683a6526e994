package com.letv.star.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.letv.star.db.dbhelper.SQLitDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PMContactsDao extends BaseDao {
	public static final String ID = "ID";
	public static final String TYPE = "TYPE";
	public static final String PKID = "PKID";
	public static final String RECUID = "RECUID";
	public static final String PUBUID = "PUBUID";
	public static final String NICK = "NICK";
	public static final String DESC = "DESC";
	public static final String TIME = "TIME";
	public static final String UNREAD = "UNREAD";
	public static final String TEXT = "text";
	public static final String TYPETEXT = "text";
	public static final String TYPEVEDIO = "video";
	public static final String PIC = "PIC";
	public static final String VIDEO = "video";
	public static final String SUCTYPE = "SUCTYPE";
	private static final String tableName = "t_pmcontact";
	public static final String createTableSql = "CREATE TABLE t_pmcontact ("
			+ "ID INTEGER PRIMARY KEY AUTOINCREMENT," + "RECUID TEXT,"
			+ "PUBUID TEXT," + "TYPE TEXT," + "PKID INTEGER,"
			+ "UNREAD INTEGER," + "NICK TEXT," + "DESC TEXT," + "PIC TEXT,"
			+ "SUCTYPE TEXT," + "TIME TimeStamp" + ");";

	public PMContactsDao(Context context) {
		super(context);

	}

	@Override
	public String getTableSql() {
		return createTableSql;
	}

	@Override
	public ArrayList<Object> getAll() {

		ArrayList<Object> resultList = new ArrayList<Object>();
		String sql = "select ID,RECUID,PUBUID,TYPE,PKID,DESC,PIC,SUCTYPE,TIME,NICK,UNREAD from t_pmcontact ORDER BY TIME desc";
		Cursor cursor = excuteCursor(sql);
		if (cursor != null) {
			HashMap<String, Object> item;
			while (cursor.moveToNext()) {
				item = new HashMap<String, Object>();
				item.put("id", cursor.getString(0));
				item.put("recuid", cursor.getString(1));
				item.put("pubuid", cursor.getString(2));
				item.put("type", cursor.getString(3));
				item.put("pkid", cursor.getString(4));
				item.put("desc", cursor.getString(5));
				item.put("pic", cursor.getString(6));
				item.put("pubsuctype", cursor.getString(7));
				item.put("time", cursor.getString(8));
				item.put("nick", cursor.getString(9));
				item.put("unread", cursor.getString(10));
				resultList.add(item);
			}

		}
		if (cursor != null) {
			cursor.close();
		}
		return resultList;
	}

	@Override
	public void save(HashMap<String, Object> map) {
		if (map != null) {
			long preTime = isSave(map);
			if (preTime != -100) {
				// 当前时间小于数据库中的时间
				String timeStr= (String) map.get("time");
				if(timeStr!=null){
				  long time= Long.valueOf((String) map.get("time"));
				  String unread=(String) map.get("unread");
				   if (time <= preTime&&TextUtils.isEmpty(unread)) {
					return;
				}
				}
				update(map);
			} else {
				String mType = (String) map.get("type");
				if (!TextUtils.isEmpty(mType)) {
					ContentValues contentValues = new ContentValues();
					contentValues.put(RECUID, (String) map.get("recuid"));
					contentValues.put(PUBUID, (String) map.get("pubuid"));
					contentValues.put(PKID, (String) map.get("pkid"));
					contentValues.put(TIME, (String) map.get("time"));
					contentValues.put(TYPE, (String) map.get("type"));
					if (map.get("unread") != null) {
						contentValues.put(UNREAD, (String) map.get("unread"));
					} else {
						contentValues.put(UNREAD, "0");
					}
					if (map.get("pic") != null) {
						contentValues.put(PIC, (String) map.get("pic"));
					} else {
						contentValues.put(PIC, "");
					}
					if (TEXT.equals(mType)) {
						contentValues.put(DESC, (String) map.get("desc"));
					} else {
						contentValues.put(DESC, "");
					}
					if (map.get("nick") != null) {
						contentValues.put(NICK, (String) map.get("nick"));
					} else {
						contentValues.put(NICK, "");
					}
					if (map.get("pubsuctype") != null) {
						contentValues.put(SUCTYPE,
								(String) map.get("pubsuctype"));
					} else {
						contentValues.put(SUCTYPE, "");
					}
					SQLitDbHelper.getInstance(context).save(tableName,
							contentValues);
				}
			}
		}
	}

	public static final String findMinPkidSql = "select PKID from t_pmcontact where PKID="
			+ "(select min(PKID) from t_pmcontact)";

	private long isSave(HashMap<String, Object> map) {
		String receiveUid = (String) map.get("recuid");
		String publicUid = (String) map.get("pubuid");
		String nick = (String) map.get("nick");
		// quotes inside the nick are doubled so they stay part of the literal
		String sql = "select TIME from t_pmcontact where PUBUID=" + quote(publicUid)
				+ " and RECUID=" + quote(receiveUid) + " or PUBUID=" + quote(receiveUid)
				+ " and RECUID=" + quote(publicUid) + " or nick='"
				+ String.valueOf(nick).replace("'", "''") + "'";

		Cursor cursor = SQLitDbHelper.getInstance(context).excutCursor(sql);
		long time = -100;
		if (cursor != null && cursor.moveToNext()) {
			time = cursor.getLong(0);
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		return time;
	}

	private static String quote(Object value) {
		if (value == null) {
			return "NULL";
		}
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	@Override
	public void save(ArrayList<HashMap<String, Object>> list) {
		if (list != null) {

			for (HashMap<String, Object> item : list) {
				save(item);
			}
		}

	}

	@Override
	public void clear() {
		String clearSql = "delete from t_pmcontact";
		excuteSql(clearSql);

	}
	
	@Override
	public void delete(HashMap<String, Object> itemMap) {
		String sql = "delete from t_pmcontact where ID=" + quote(itemMap.get("id"));
		excuteSql(sql);
	}

	@Override
	public ArrayList<Object> getAllByUid(String uid, String ouid) {
		ArrayList<Object> resultList = new ArrayList<Object>();
		String sql = "select ID,RECUID,PUBUID,TYPE,PKID,DESC,PIC,SUCTYPE,TIME,NICK,UNREAD from t_pmcontact where PUBUID="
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
				item.put("id", cursor.getString(0));
				item.put("recuid", cursor.getString(1));
				item.put("pubuid", cursor.getString(2));
				item.put("type", cursor.getString(3));
				item.put("pkid", cursor.getString(4));
				item.put("desc", cursor.getString(5));
				item.put("pic", cursor.getString(6));
				item.put("pubsuctype", cursor.getString(7));
				item.put("time", cursor.getString(8));
				item.put("nick", cursor.getString(9));
				item.put("unread", cursor.getString(10));
				resultList.add(item);
			}
			cursor.close();
		}
		return resultList;
	}
	
	private HashMap<String, Object> getItemByID(HashMap<String, Object> map) {
		String receiveUid = (String) map.get("recuid");
		String publicUid = (String) map.get("pubuid");
		String  sql = "select ID,RECUID,PUBUID,TYPE,PKID,DESC,PIC,SUCTYPE,TIME,NICK,UNREAD from t_pmcontact where PUBUID="
				+ quote(publicUid)
				+ " and RECUID="
				+ quote(receiveUid)
				+ " or PUBUID="
				+ quote(receiveUid) + " and RECUID="+ quote(publicUid);
		Cursor cursor = SQLitDbHelper.getInstance(context).excutCursor(sql);
	    HashMap<String, Object> item = new HashMap<String, Object>();
		if (cursor != null && cursor.moveToNext()) {
				item.put("id", cursor.getString(0));
				item.put("recuid", cursor.getString(1));
				item.put("pubuid", cursor.getString(2));
				item.put("type", cursor.getString(3));
				item.put("pkid", cursor.getString(4));
				item.put("desc", cursor.getString(5));
				item.put("pic", cursor.getString(6));
				item.put("pubsuctype", cursor.getString(7));
				item.put("time", cursor.getString(8));
				item.put("nick", cursor.getString(9));
				item.put("unread", cursor.getString(10));
		}
		if(cursor!=null){
			cursor.close();
		}
	    return item;
	}

	public void clearUnReadCount(HashMap<String, Object> map){
		String mType = (String) map.get("type");
		if(!TextUtils.isEmpty(mType)){
			ContentValues contentValues = new ContentValues();
			contentValues.put(UNREAD,"0");

           String whereClause = "PUBUID=? and RECUID =?  or PUBUID=? and RECUID =?"; 
           String[] whereArgs = {(String) map.get("recuid"),(String) map.get("pubuid"),(String) map.get("pubuid"),(String) map.get("recuid")};

			SQLitDbHelper.getInstance(context).update(tableName,
					contentValues, whereClause, whereArgs);
		}
	}
	@Override
	public void update(HashMap<String, Object> map) {
		if (map != null) {
			HashMap<String, Object> lastItem =getItemByID(map);
			if(lastItem!=null&&lastItem.get("unread")!=null&&map.get("unread")!=null){
			  String curUnReadCountStr= (String) map.get("unread");
			  int lastCunnReadCount=0; 
			  if(!TextUtils.isEmpty(curUnReadCountStr)){
				  lastCunnReadCount=Integer.valueOf(curUnReadCountStr);
			  }
			  map.put("unread", lastCunnReadCount+"");
			}
			String mType = (String) map.get("type");
			if (!TextUtils.isEmpty(mType)) {
				ContentValues contentValues = new ContentValues();
				contentValues.put(TIME, (String) map.get("time"));
				contentValues.put(TYPE, (String) map.get("type"));
				
				if(!TextUtils.isEmpty((String) map.get("pkid"))){
					contentValues.put(PKID, (String) map.get("pkid"));
				}
				
				if (map.get("unread") != null) {
					contentValues.put(UNREAD, (String) map.get("unread"));
				} else {
					contentValues.put(UNREAD, "0");
				}
				if(!VIDEO.equals(mType)){
					contentValues.put(DESC, (String) map.get("desc"));
				}
				
				if (map.get("pubsuctype") != null) {
					contentValues.put(SUCTYPE, (String) map.get("pubsuctype"));
				}
				
			   String whereClause = "PUBUID=? and RECUID =?  or PUBUID=? and RECUID =?"; 
			   String[] whereArgs = {(String) map.get("recuid"),(String) map.get("pubuid"),(String) map.get("pubuid"),(String) map.get("recuid")};
              
				SQLitDbHelper.getInstance(context).update(tableName,
						contentValues, whereClause, whereArgs);
				
			}
		}
	}
	public int getUnreadTotal() {
		String sql = "select sum(UNREAD) as total from t_pmcontact";
		Cursor cursor = excuteCursor(sql);
		int unreadTotal = 0;
		if (cursor != null && cursor.moveToNext()) {
			unreadTotal = cursor.getInt(0);

		}
		if (cursor != null) {
			cursor.close();
		}
		return unreadTotal;
	}

	public String getMinPkid() {
		String pkid = null;
		String sql = "select min(PKID) from t_pmcontact where PKID>=0";
		Cursor cursor = excuteCursor(sql);
		if (cursor != null && cursor.moveToNext()) {
			pkid = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return pkid;
	}

	public String getMaxPkid() {
		String pkid = null;
		String sql = "select max(PKID) from t_pmcontact where PKID>=0";
		Cursor cursor = excuteCursor(sql);
		if (cursor != null && cursor.moveToNext()) {
			pkid = cursor.getString(0);
		}
		if (cursor != null) {
			cursor.close();
		}
		return pkid;
	}

}
