package com.letv.star.db;

import android.content.Context;
import android.database.Cursor;

import com.letv.star.db.dbhelper.SQLitDbHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the table SQL and CRUD methods. The SQL helpers here fetch SQLitDbHelper on
 * every call.
 */
public abstract class BaseDao {
	
	protected Context context;
	protected String mTableName = null;
	
	public BaseDao (Context context) {
		this.context = context;
	}
	
	public abstract String getTableSql();
	public abstract void save(HashMap<String, Object> item);
	public abstract void save(ArrayList<HashMap<String, Object>> items);
	public abstract void update(HashMap<String , Object> item);
	public abstract void delete(HashMap<String, Object> item);
	public abstract void clear();
	public abstract ArrayList<Object> getAll();
	public abstract ArrayList<Object> getAllByUid(String ouid, String orderby);
	

	/**
	 * excute SQL.
	 * 
	 * @param sql
	 *            this sql will be excuted.
	 * @return the execution result.
	 */
	public boolean excuteSql(String sql) {
		boolean result = SQLitDbHelper.getInstance(context).excutSQL(sql);
		return result;
	}

	/**
	 * excute SQL.
	 * 
	 * @param sql
	 *            this sql will be excuted.
	 * @return the execution result.
	 */
	public Cursor excuteCursor(String sql) {
		// The caller owns the returned cursor and must close it.
		Cursor result = SQLitDbHelper.getInstance(context).excutCursor(sql);
		return result;
	}

	/**
	 * excute transaction.
	 * 
	 * @param lists
	 *            these sqls will be excuted.
	 */
	public void excuteTransaction(ArrayList<String> lists) {
		SQLitDbHelper.getInstance(context).excutTransaction(lists);
	}

	/**
	 * close the database.
	 */
	public void close() {
		// Closes whichever helper getInstance returns for this context, so other users of that
		// helper are affected.
		SQLitDbHelper.getInstance(context).close();
	}
}
