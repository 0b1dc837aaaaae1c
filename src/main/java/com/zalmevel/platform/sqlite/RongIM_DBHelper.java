/*
 * Holds one process-wide SQLiteDatabase for the current message user and runs schema and row
 * operations on it. getSQLDatabase resolves the connection lazily: it returns the open handle or
 * opens a file named from the app files directory, appkey and the stored user id, and it gives up
 * when the app is logged out or no user id is stored. The create* methods run fixed CREATE
 * statements on the database field directly, while insert, updateColumnNumber2, queryBySql and
 * delete go through getSQLDatabase, so they can reopen a closed handle. Each of these methods
 * turns a failure into a false return or an empty result. closeSQLiteDB clears both the handle and
 * the static singleton, so the next getRongIM_DBHelper builds a fresh instance for whichever user
 * is stored then.
 */
package com.zalmevel.platform.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import weaver.fw.com.WeaverApplication;

public class RongIM_DBHelper {
    /**
     * Static singleton shared by every caller. It is assigned by getRongIM_DBHelper,
     * createDatabase and openDatabase, and cleared by closeSQLiteDB and by getSQLDatabase when no
     * user id is stored.
     */
    private static RongIM_DBHelper rongIM_dbHelper;
    private static String dbPath;
    /**
     * Used as a directory segment between the files directory and the user id in the path
     * getSQLDatabase builds.
     */
    String appkey = "YOUR_RONG_APP_KEY";
    /**
     * The connection shared by all operations. It stays null while the app is logged out or no
     * user id is stored, and in that case every statement run on it fails.
     */
    private SQLiteDatabase database;

    /**
     * Resolves the connection at construction, so a helper built before a user id is stored holds
     * a null database until a later getSQLDatabase call succeeds.
     */
    public RongIM_DBHelper() {
        database = getSQLDatabase();
    }

    /**
     * Lazy singleton without synchronization. If the constructor's getSQLDatabase clears the
     * static field, this assignment sets it again right after.
     */
    public static RongIM_DBHelper getRongIM_DBHelper() {
        if (rongIM_dbHelper == null) {
            rongIM_dbHelper = new RongIM_DBHelper();
        }

        return rongIM_dbHelper;
    }

    /**
     * Does nothing for a null context. Otherwise it opens or creates DBPath through the Context in
     * private mode, turns on write-ahead logging on API 11 and above, stamps DBVersion, and makes
     * this instance the singleton.
     */
    public void createDatabase(Context context, String DBPath, int DBVersion) {
        if (context == null) return;
        database = context.openOrCreateDatabase(DBPath, Context.MODE_PRIVATE, null);
        if (Build.VERSION.SDK_INT >= 11) {
            database.enableWriteAheadLogging();
        }//如果sdk版本大于等于11
        database.setVersion(DBVersion);
        rongIM_dbHelper = this;
    }
    /**
     * 删除表
     *
     * @param tableName
     *            表名
     * @return
     */
    public boolean delteTable(String tableName) {
        // Removes every row but keeps the table. The table name is concatenated into the SQL as
        // given.
        String sql = "delete from " + tableName;
        try {
            // Called for its side effect of filling the field. If that still leaves it null,
            // execSQL throws, the catch turns this into false, and nothing is deleted.
            if(database == null)
                getSQLDatabase();
            database.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Example: KEY_PATH "a" and SP_FILE_NAME "b" give "<filesDir>/a/b". getSQLDatabase builds its
     * path in a local variable and does not read this field.
     */
    public static void setDbPath(Context context, String KEY_PATH, String SP_FILE_NAME) {
        dbPath = context.getFilesDir().getAbsolutePath();
        dbPath += File.separator + KEY_PATH + File.separator + SP_FILE_NAME;
    }

    /**
     * Counts sqlite_master rows of type table with the given name, bound as a query argument, and
     * returns true when the count is above zero. The caller must pass a non-null, open database.
     */
    public static boolean tabbleIsExist(String tableName, SQLiteDatabase database) {
        String action = "select * from sqlite_master where name='" + tableName + "'";
        String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name=?";
        Cursor cursor = database.rawQuery(sql, new String[]{tableName});
        boolean result = false;
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        cursor.close();

        return result;
    }

    /**
     * Acts only when no handle is held yet: it takes the passed database, or opens dbPath as a
     * full path when that is null. It then makes sure a singleton exists, but a singleton created
     * here is a new instance that resolves its own connection, not this one.
     */
    public void openDatabase(String dbPath, SQLiteDatabase database) {
        if (this.database == null) {
            this.database = database;
            if (this.database == null) {
                this.database = SQLiteDatabase.openOrCreateDatabase(dbPath, null, null);
            }
        }
        if (rongIM_dbHelper == null) {
            rongIM_dbHelper = new RongIM_DBHelper();
        }
    }

    /**
     * Reuses the field while it is open. Otherwise it opens the per-user file, so a handle closed
     * elsewhere is replaced on the next call.
     */
    public SQLiteDatabase getSQLDatabase() {
        if (database == null) {
            // While the app preference isLogOut is true, no file is opened and null is returned.
            if (WeaverApplication.mPref.getBoolean("isLogOut", false)) return null;
            String currentid = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
            LogUtils.showErrorLog("qqqqqqqqq!!!!!!!!!!",currentid+"//////");
            // With no stored user id, the singleton is dropped and the still-null field is
            // returned, so callers get null.
            if(StringUtil.isEmpty(currentid)){
                rongIM_dbHelper = null;
                return database;
            }
            // Example: user id "1001" gives "<filesDir>/<appkey>/1001/storage", opened or created
            // in private mode through the RongContext instance.
            String dbPath = RongContext.getInstance().getFilesDir()
                    .getAbsolutePath()
                    + "/"+appkey+"/"+currentid+"/storage";
            database = RongContext.getInstance().openOrCreateDatabase(dbPath,
                    Context.MODE_PRIVATE, null);
            // Write-ahead logging is turned on only on API 11 and above, in this branch and in the
            // reopen branch.
            if (Build.VERSION.SDK_INT >= 11) {
                database.enableWriteAheadLogging();
            }
            Log.e("test110","database is new ="+database.toString()+ "; currentid = " + currentid);
        }else{
            Log.e("test110","database ="+database.toString());
            // The field is non-null in this branch, so an open handle is returned unchanged. Only
            // a closed one falls through to a reopen with the currently stored user id, which this
            // branch does not check for emptiness.
            if(database!=null&&database.isOpen()){
                return database;
            }
            String dbPath = RongContext.getInstance().getFilesDir()
                    .getAbsolutePath()
                    + "/"+appkey+"/"+RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "")+"/storage";
            database = RongContext.getInstance().openOrCreateDatabase(dbPath,
                    Context.MODE_PRIVATE, null);
            if (Build.VERSION.SDK_INT >= 11) {
                database.enableWriteAheadLogging();
            }

        }

        LogUtils.showErrorLog("qqqqqqqqq!!!!!!!!!!",database.toString());
        return database;
    }

    /**
     * Uses the field directly, so the database must already be resolved. The primary key is
     * (target_id, category_id), but UNIQUE(target_id) still limits each target_id to a single row
     * across all categories.
     */
    public boolean createRCT_CONVERSATION() {
        String SCT = "CREATE TABLE IF NOT exists RCT_CONVERSATION ( "
                + "target_id VARCHAR (64) NOT NULL, category_id SMALLINT NOT NULL, "
                + "conversation_title VARCHAR (64), draft_message TEXT,"
                + "is_top BOOLEAN DEFAULT 0, last_time INTEGER, "
                + "top_time INTEGER, extra_column1 INTEGER DEFAULT 0, "
                + "extra_column2 INTEGER DEFAULT 0, extra_column3 INTEGER DEFAULT 0,"
                + "extra_column4 TEXT, extra_column5 TEXT, extra_column6 TEXT, "
                + "PRIMARY KEY (target_id, category_id),"
                + "UNIQUE(target_id))";
        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The id column is an autoincrement key. Direction and read and send states are stored as
     * BOOLEAN and SMALLINT columns.
     */
    public boolean createRCT_MESSAGE() {
        String SCT = "CREATE TABLE IF NOT exists RCT_MESSAGE("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "target_id VARCHAR(64) NOT NULL," + "category_id SMALLINT,"
                + "message_direction BOOLEAN,"
                + "read_status SMALLINT DEFAULT 0," + "receive_time INTEGER, "
                + "send_time INTEGER, " + "clazz_name VARCHAR (64), "
                + "content TEXT, " + "send_status SMALLINT DEFAULT 0, "
                + "sender_id VARCHAR (64), " + "extra_content VARCHAR (1024),"
                + "extra_column1 INTEGER DEFAULT 0, "
                + "extra_column2 INTEGER DEFAULT 0, "
                + "extra_column3 INTEGER DEFAULT 0, " + "extra_column4 TEXT, "
                + "extra_column5 TEXT, " + "extra_column6 TEXT)";

        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean createRCT_MESSAGE_ID() {
        // Links a target_id to a msg_id under its own autoincrement id.
        String SCT = "CREATE TABLE IF NOT exists RCT_MESSAGE_ID("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "target_id VARCHAR(64) NOT NULL,"
                + "msg_id SMALLINT," + "extra_column1 TEXT)";
        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * group_id is the primary key. category_id defaults to 2, member_count to 1 and invite_status
     * to 1.
     */
    public boolean createRCT_GROUP() {
        String SCT = "CREATE TABLE IF NOT exists RCT_GROUP("
                + "group_id VARCHAR(64) PRIMARY KEY NOT NULL,"
                + "category_id SMALLINT DEFAULT 2,"
                + "group_name VARCHAR(64),"
                + "member_count INTEGER DEFAULT 1,"
                + "admin_id VARCHAR(64),"
                + "member_ids TEXT,"
                + "member_names TEXT,"
                + "portrait_urls TEXT,"
                + "remark_names TEXT,"
                + "invite_status INTEGER DEFAULT 1,"
                + "block_push INTEGER DEFAULT 0,"
                + "group_settings TEXT," + "create_time INTEGER,"
                + "extra_column1 INTEGER DEFAULT 0, "
                + "extra_column2 INTEGER DEFAULT 0, "
                + "extra_column3 INTEGER DEFAULT 0, " + "extra_column4 TEXT, "
                + "extra_column5 TEXT, " + "extra_column6 TEXT)";

        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean createRCT_SESSION() {
        // One row per (target_id, category_id) pair.
        String SCT = "CREATE TABLE IF NOT exists RCT_SESSION ("
                + "target_id VARCHAR (64) NOT NULL, "
                + "category_id SMALLINT NOT NULL,"
                + "session_id VARCHAR (255), " + "session_time TIMESTAMP, "
                + "PRIMARY KEY (target_id, category_id))";
        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // RCT_SYNC 创建
    public boolean createRCT_SYNC() {
        // One sync_time row per user_id.
        String SCT = "CREATE TABLE IF NOT exists RCT_SYNC ("
                + "user_id VARCHAR (64) NOT NULL, " + "sync_time INTEGER, "
                + "PRIMARY KEY (user_id))";
        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 建索引
    public boolean createMessageTableIndex() {
        // Has no IF NOT EXISTS, so once the index exists a later call throws inside the try and
        // returns false.
        String SCT = "CREATE INDEX INDEX_RCT_MESSAGE_target_id ON RCT_MESSAGE (target_id)";
        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean createRCT_USER() {
        String SCT = "CREATE TABLE IF NOT exists RCT_USER ("
                + "user_id VARCHAR(64) PRIMARY KEY NOT NULL,"
                + "user_name VARCHAR(64),"
                + "category_id SMALLINT,"
                + "portrait_url VARCHAR (1024), "
                + "remark_name VARCHAR (64),"
                + "update_time INTEGER, block_push INTEGER DEFAULT 0,"
                + "user_settings TEXT,"
                + "extra_column1 INTEGER DEFAULT 0,"
                + "extra_column2 INTEGER DEFAULT 0,"
                + "extra_column3 INTEGER DEFAULT 0, "
                + "extra_column4 TEXT, "
                + "extra_column5 TEXT, "
                + "extra_column6 TEXT)";

        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean createRCT_MEMBER() {
        // Pairs users with groups. The composite key stops the same membership from being stored
        // twice.
        String SCT = "CREATE TABLE IF NOT exists RCT_MEMBER("
                + "user_id VARCHAR (64) NOT NULL, "
                + "group_id VARCHAR (64) NOT NULL," + "PRIMARY KEY (user_id, group_id))";

        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public boolean createRCT_VERSION() {
        // Unlike the other table builders, it has no IF NOT EXISTS, so it returns true only when
        // the table is created and false on every later call.
        String SCT = "CREATE TABLE RCT_VERSION ("
                + "database_version VARCHAR (64) PRIMARY KEY NOT NULL, "
                + "sdk_version VARCHAR (32) NOT NULL, " + "create_time INTEGER)";
        try {
            database.execSQL(SCT);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds "update <table> set k1 = ?, k2 = ?" from the map and binds the values collected in
     * the same loop, so placeholders and values stay aligned. The where text is appended verbatim,
     * with no space or keyword, so it must start with " where ". Example: {name: "a"} with " where
     * id = 3" gives "update T set name = ? where id = 3" with args ["a"].
     */
    public boolean updateColumnNumber2(String tableName, Map<String, String> currentMap,String where) {
        StringBuffer sql = new StringBuffer();
        sql.append("update ");
        sql.append(tableName);
        sql.append(" set ");

        StringBuffer valuses = new StringBuffer();

        List<String> entryList = new ArrayList<String>();

        Set<Entry<String, String>> sets = currentMap.entrySet();
        for (Entry<String, String> map : sets) {
            valuses.append(map.getKey());
            valuses.append(" = ");
            valuses.append("?");
            valuses.append(", ");
            entryList.add(map.getValue());
        }
        Object[] objs = new Object[entryList.size()];
        entryList.toArray(objs);

        String valusesString = valuses.toString();
        // Cuts the trailing ", ". With an empty map this substring throws before the try, so the
        // exception reaches the caller instead of returning false.
        valusesString = valusesString.substring(0, valusesString.length() - 2);
        sql.append(valusesString);
        // A null where updates every row.
        if(where!=null){
            sql.append(where);
        }
        try {
            getSQLDatabase().execSQL(sql.toString(),objs);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * select * from ... where ...
     *
     * @param sql
     * @return
     */

    public ArrayList<Map<String, String>> queryBySql(String sql) {
        // Returns a list that is never null. If the query fails, or getSQLDatabase gives null, the
        // error is printed and the rows read so far (possibly none) are returned, with the cursor
        // closed in finally.
        Cursor cursor = null;
        ArrayList<Map<String, String>> valusesList = new ArrayList<Map<String, String>>();
        try {
            cursor = getSQLDatabase().rawQuery(sql.toString(), null);
            int j = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, String> valuses = new HashMap<String, String>();
                // Every value is read as a string and keyed by column name, so a result with two
                // columns of the same name keeps only the later value.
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
     * 插入数据
     *
     * @param tableName
     * @param currentMap
     * @return
     */

    public boolean insert(String tableName, Map<String, String> currentMap) {
        // Column names come from keySet and each value is fetched for its key inside the same
        // loop, so names, placeholders and bound values share one order. Example: {a: "1", b: "2"}
        // gives "insert into T(a, b) values  (?, ?)" with args ["1", "2"], in whatever order the
        // map iterates.
        StringBuffer sql = new StringBuffer();
        StringBuffer paramName = new StringBuffer();

        StringBuffer paramValue = new StringBuffer();

        List<String> entryList = new ArrayList<String>();

        Set<String> keyList = currentMap.keySet();
        for (String key : keyList) {
            paramName.append(key);
            paramName.append(", ");

            paramValue.append("?");
            paramValue.append(", ");
            entryList.add(currentMap.get(key));
        }
        Object[] objs = new Object[entryList.size()];
        entryList.toArray(objs);

        String paramNames = paramName.toString();
        // An empty map makes this substring throw outside the try, so the exception reaches the
        // caller rather than producing false.
        paramNames = paramNames.substring(0, paramNames.length() - 2);

        String paramValues = paramValue.toString();
        paramValues = paramValues.substring(0, paramValues.length() - 2);

        sql.append("insert into ").append(tableName).append("(")
                .append(paramNames).append(")").append(" values ").append(" (")
                .append(paramValues).append(")");

        try {
            getSQLDatabase().execSQL(sql.toString(), objs);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除数据
     *
     * @param tableName
     * @param strWHere
     *            String where = "id = " + 1;
     *
     *            String where2 = "name = 'name2'";
     * @return
     */

    public boolean delete(String tableName, String strWHere) {

        StringBuffer sql = new StringBuffer();

        // The where text is inserted verbatim after " where ". A null where deletes every row in
        // the table.
        sql.append("delete ").append(" from ").append(tableName);
        if (strWHere != null) {
            sql.append(" where ").append(strWHere);
        }

        try {
            getSQLDatabase().execSQL(sql.toString());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Closes and clears the shared handle and the singleton. A later getRongIM_DBHelper builds a
     * new instance whose constructor reopens the file for the user id stored at that time.
     */
    public void closeSQLiteDB() {
        try {
            if (database != null) {
                database.close();
                database = null;
            }
            if (rongIM_dbHelper != null) {
                rongIM_dbHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
