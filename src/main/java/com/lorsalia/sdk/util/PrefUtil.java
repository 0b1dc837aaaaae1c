package com.lorsalia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The seal SDK's own preferences: the server host and the signing values set through
 * QYSHostConfig.
 */
public class PrefUtil {

    private static final String PREF_NAME = "qys_seal_sdk";

    private static final String KEY_HOST = "host";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_SIGNATURE = "signature";

    private static SharedPreferences getPref(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    public static void putHost(Context context, String host) {
        putString(context, KEY_HOST, host);
    }

    public static String getHost(Context context) {
        return getPref(context).getString(KEY_HOST, "");
    }

    public static void putSecret(Context context, String secret) {
        putString(context, KEY_SECRET, secret);
    }

    public static void putTimeStamp(Context context, String timestamp) {
        putString(context, KEY_TIMESTAMP, timestamp);
    }

    public static String getTimeStamp(Context context) {
        return getPref(context).getString(KEY_TIMESTAMP, "");
    }

    public static void putAccessToken(Context context, String token) {
        putString(context, KEY_ACCESS_TOKEN, token);
    }

    public static String getAccessToken(Context context) {
        return getPref(context).getString(KEY_ACCESS_TOKEN, "");
    }

    public static void putSignature(Context context, String signature) {
        putString(context, KEY_SIGNATURE, signature);
    }

    public static String getSignature(Context context) {
        return getPref(context).getString(KEY_SIGNATURE, "");
    }
}
