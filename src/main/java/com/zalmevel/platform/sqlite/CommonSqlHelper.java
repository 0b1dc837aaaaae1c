package com.zalmevel.platform.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevel.platform.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import weaver.fw.com.WeaverApplication;

/**
 * 与账号无关的公共库：登录过的账号历史 AcountHistory
 * (recoderId自增, dpue=服务器地址, kogh=账号, ojgated=密码（不保存时为空）, time=登录时间, extra1, extra2)
 */
public class CommonSqlHelper {
	private static final String DB_NAME = "emobile_common";
	private static CommonSqlHelper helper;
	private SQLiteDatabase database;

	public static synchronized CommonSqlHelper getHelper() {
		if (helper == null) {
			helper = new CommonSqlHelper();
		}
		return helper;
	}

	private synchronized SQLiteDatabase getDatabase(Context context) {
		if (database == null || !database.isOpen()) {
			Context ctx = context != null ? context.getApplicationContext() : WeaverApplication.application;
			database = ctx.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE IF NOT EXISTS AcountHistory (recoderId INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "dpue text, kogh text, ojgated text, time text, extra1 text, extra2 text)");
		}
		return database;
	}

	/**
	 * 记录一次登录：同一服务器同一账号只保留最新的一条（排在最前）
	 */
	public synchronized void insertAccountHistory(Context context, String server, String account, String password) {
		try {
			SQLiteDatabase db = getDatabase(context);
			db.delete("AcountHistory", "dpue=? and kogh=?", new String[] { server, account });
			db.execSQL("insert into AcountHistory (dpue, kogh, ojgated, time) values (?, ?, ?, ?)",
					new Object[] { server, account, password, String.valueOf(System.currentTimeMillis()) });
		} catch (Exception e) {
			LogUtils.showErrorLog("CommonSqlHelper", "insertAccountHistory failed: " + e);
		}
	}

	public synchronized ArrayList<Map<String, String>> queryBySql(Context context, String sql) {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = null;
		try {
			cursor = getDatabase(context).rawQuery(sql, null);
			int count = cursor.getColumnCount();
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < count; i++) {
					row.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(row);
			}
		} catch (Exception e) {
			LogUtils.showErrorLog("CommonSqlHelper", sql + " failed: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public synchronized void execSql(Context context, String sql) {
		try {
			getDatabase(context).execSQL(sql);
		} catch (Exception e) {
			LogUtils.showErrorLog("CommonSqlHelper", sql + " failed: " + e);
		}
	}

	/**
	 * 删除，where为空时删除全部
	 */
	public synchronized void delete(String tableName, String where) {
		execSql(null, "delete from " + tableName + (where == null ? "" : " where " + where));
	}
}
