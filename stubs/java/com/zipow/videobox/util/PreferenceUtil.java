// Stand-in for the Zoom SDK's PreferenceUtil (the vendor library is not served): boolean and string values
// kept in one SharedPreferences file of the context given to VideoBoxApplication.
package com.zipow.videobox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zipow.videobox.VideoBoxApplication;

public class PreferenceUtil {
    private static final String PREFS_NAME = "zm_sdk_preferences";

    private static SharedPreferences prefs() {
        Context context = VideoBoxApplication.getGlobalContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readBooleanValue(String key, boolean defValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return defValue;
        }
        return prefs.getBoolean(key, defValue);
    }

    public static String readStringValue(String key, String defValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    public static void saveBooleanValue(String key, boolean value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * A null value removes the key.
     */
    public static void saveStringValue(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs == null) {
            return;
        }
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
