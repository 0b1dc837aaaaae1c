package com.zalmevel.platform.util;

import android.content.Context;

import com.zalmevel.platform.sqlite.EM_DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CallDateManager {

    private static CallDateManager manager;
    private boolean isLoading;


    private CallDateManager() {

    }

    /**
     * Created lazily on first call, with no locking.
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
        ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper()
                .queryBySql("select base_user_name,deptlist from Call_Data where mobile = '" + mobile + "'");
        // Only the first matching row is returned. A null or empty result gives a new empty map,
        // never null.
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
     * Does nothing, so isLoading is never set and stays false.
     */
    public void loadData(Context c, String useId, boolean isLogin) {
        return;
    }

}
