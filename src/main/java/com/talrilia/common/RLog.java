package com.talrilia.common;

import android.util.Log;

/**
 * IM 模块的日志
 */
public class RLog {

    public static int d(String tag, String msg) {
        return Log.d(tag, msg == null ? "null" : msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg == null ? "null" : msg);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg == null ? "null" : msg);
    }
}
