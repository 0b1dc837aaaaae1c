package com.zalmevel.platform.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zalmevel.platform.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 当前账号的业务库（EM库，每个服务器+用户一个库，由EM_DataBase创建表）。
 * 用creadTableAutoincrementKey建的表，自增主键列名为recoderId。
 */
public class EM_DBHelper {
    private static EM_DBHelper em_dbHelper;
    private SQLiteDatabase database;

    public static synchronized EM_DBHelper getEMDBHelper() {
        if (em_dbHelper == null) {
            em_dbHelper = new EM_DBHelper();
        }
        return em_dbHelper;
    }

    /**
     * 库文件是否已存在
     */
    public boolean exist(Context context, String dbName) {
        return context.getDatabasePath(dbName).exists();
    }

    public synchronized void createDatabase(Context context, String dbName, int dbVersion) {
        closeDB();
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        if (Build.VERSION.SDK_INT >= 11) {
            database.enableWriteAheadLogging();
        }
        database.setVersion(dbVersion);
    }

    public synchronized void openDatabase(Context context, String dbName, int dbVersion) {
        closeDB();
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        if (Build.VERSION.SDK_INT >= 11) {
            database.enableWriteAheadLogging();
        }
        if (database.getVersion() != dbVersion) {
            database.setVersion(dbVersion);
        }
    }

    public synchronized SQLiteDatabase getSQLDatabase() {
        return database;
    }

    public synchronized void closeDB() {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database = null;
        }
    }

    /**
     * 建表，带自增主键recoderId；columns为列名到类型
     */
    public boolean creadTableAutoincrementKey(String tableName, Map<String, String> columns) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (recoderId INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Entry<String, String> column : columns.entrySet()) {
            sql.append(", ").append(column.getKey()).append(" ").append(column.getValue());
        }
        sql.append(")");
        return execSQL(sql.toString());
    }

    /**
     * 建表，primaryKey为文本主键
     */
    public boolean creadTable(String tableName, String primaryKey, Map<String, String> columns) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (").append(primaryKey).append(" text PRIMARY KEY");
        for (Entry<String, String> column : columns.entrySet()) {
            if (!column.getKey().equals(primaryKey)) {
                sql.append(", ").append(column.getKey()).append(" ").append(column.getValue());
            }
        }
        sql.append(")");
        return execSQL(sql.toString());
    }

    public boolean createIndex(String tableName, String column) {
        return execSQL("CREATE INDEX IF NOT EXISTS index_" + tableName + "_" + column + " ON " + tableName + " (" + column + ")");
    }

    private boolean execSQL(String sql) {
        try {
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            LogUtils.showErrorLog("EM_DBHelper", sql + " failed: " + e);
            return false;
        }
    }

    /**
     * select * from ... where ...，args为sql里?的值
     */
    public ArrayList<Map<String, String>> queryBySql(String sql, String... args) {
        Cursor cursor = null;
        ArrayList<Map<String, String>> valusesList = new ArrayList<Map<String, String>>();
        try {
            cursor = database.rawQuery(sql, args);
            int j = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, String> valuses = new HashMap<String, String>();
                for (int i = 0; i < j; i++) {
                    valuses.put(cursor.getColumnName(i), cursor.getString(i));
                }
                valusesList.add(valuses);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return valusesList;
    }

    /**
     * 插入一行，map为列名到值
     */
    public boolean insert(String tableName, Map<String, String> currentMap) {
        StringBuilder names = new StringBuilder();
        StringBuilder values = new StringBuilder();
        List<String> args = new ArrayList<String>();
        for (Entry<String, String> entry : currentMap.entrySet()) {
            if (names.length() > 0) {
                names.append(", ");
                values.append(", ");
            }
            names.append(entry.getKey());
            values.append("?");
            args.add(entry.getValue());
        }
        try {
            database.execSQL("insert into " + tableName + " (" + names + ") values (" + values + ")", args.toArray());
            return true;
        } catch (Exception e) {
            LogUtils.showErrorLog("EM_DBHelper", "insert " + tableName + " failed: " + e);
            return false;
        }
    }

    /**
     * 删除，where为空时删除全部；args为where里?的值
     */
    public boolean delete(String tableName, String where, String... args) {
        try {
            database.delete(tableName, where, args);
            return true;
        } catch (Exception e) {
            LogUtils.showErrorLog("EM_DBHelper", "delete " + tableName + " failed: " + e);
            return false;
        }
    }
}
