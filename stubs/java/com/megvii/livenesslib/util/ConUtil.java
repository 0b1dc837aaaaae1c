// Stand-in for the Megvii liveness library's ConUtil (the Megvii face SDK is not served): gives the
// device's uuid that licence requests are made for, made once and then kept in the app's preferences.
package com.megvii.livenesslib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ConUtil {
    private static final String PREFS = "megvii_liveness";
    private static final String KEY_UUID = "key_uuid";

    public static String getUUIDString(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
