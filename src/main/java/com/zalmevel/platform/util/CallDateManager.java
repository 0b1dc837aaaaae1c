/*
 * Keeps a local copy of call details (mobile, base_user_name and deptlist) in the Call_Data table.
 * loadData fetches JSON from a server address and replaces the table's rows. getCallData looks up
 * one number. While a refresh runs, the isLoading flag is true.
 */
package com.zalmevel.platform.util;

import android.content.Context;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallDateManager {

    private static CallDateManager manager;
    /**
     * volatile so that a thread polling isLoading sees the value that loadData writes on its
     * background thread.
     */
    private volatile boolean isLoading;


    private CallDateManager() {

    }

    /**
     * The instance is created on the first call and then reused.
     */
    public static CallDateManager getManger() {
        if (manager == null) {
            manager = new CallDateManager();
        }
        return manager;
    }

    /*根据号码获取通话信息*/
    public Map<String, String> getCallData(String num) {
        // 转义单引号，防止号码破坏SQL语句
        String mobile = num == null ? null : num.replace("'", "''");
        // Doubling quotes turns O'1 into O''1 inside the literal. A null num is concatenated as
        // the text null. Only the first matching row is returned; an empty map is returned when
        // nothing matches.
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper()
                .queryBySql("select base_user_name,deptlist from Call_Data where mobile = '" + mobile + "'");
        if (list != null && (!list.isEmpty())) {
            return (list.get(0));
        } else {
            return new HashMap<String, String>();
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 取服务器的通话资料（号码、姓名、部门），替换Call_Data表中的数据；取数期间isLoading为true。
     * 调用方都在后台线程中调用，useId为通话资料的地址。
     */
    public void loadData(Context c, String useId, boolean isLogin) {
        // The flag stays true for the whole fetch and is cleared in finally, even when an
        // exception occurs.
        isLoading = true;
        try {
            JSONObject json = OkHttpHelper.getInstance(c).getAndGetJson(useId);
            // Any errcode other than "0" leaves the table untouched.
            if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
                JSONArray data = ActivityUtil.getArrDataFromJson(json, "data");
                // All rows are built before the delete, so a JSON error while parsing leaves the
                // old table data in place.
                ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                for (int i = 0; i < data.length(); i++) {
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("mobile", ActivityUtil.getDataFromJson(data.getJSONObject(i), "mobile"));
                    values.put("base_user_name", ActivityUtil.getDataFromJson(data.getJSONObject(i), "base_user_name"));
                    values.put("deptlist", ActivityUtil.getDataFromJson(data.getJSONObject(i), "deptlist"));
                    rows.add(values);
                }
                // The table is emptied only after parsing succeeds, then refilled one insert per
                // row.
                EM_DBHelper.getEMDBHelper().delete("Call_Data", null);
                for (Map<String, String> values : rows) {
                    EM_DBHelper.getEMDBHelper().insert("Call_Data", values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            isLoading = false;
        }
    }

}
