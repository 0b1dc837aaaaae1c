package com.zalmevel.platform.util;

import android.util.Log;

/**
 * Log helper of the platform code.
 */
public class LogUtils {

    /**
     * Writes msg to the error log under tag.
     */
    public static void showErrorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
