// Stand-in for the Zoom SDK's AppContext (the vendor library and its native config store are not served):
// a named key/value config kept in the app's SharedPreferences, one preferences file per config name.
package com.zipow.cmmlib;

import android.content.Context;
import android.content.SharedPreferences;

public class AppContext {
    /** The application section the chat settings (web server and the like) are written under. */
    public static final String APP_NAME_CHAT = "ZoomChat";

    private static final String PREFS_PREFIX = "zm_appcontext_";

    private static Context sContext;

    private final String mName;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public AppContext(String name) {
        mName = name;
    }

    /**
     * Stores the value under the key within the given application section; a null value removes it.
     * Returns false when initialize() has not run.
     */
    public boolean setKeyValue(String key, String value, String appName) {
        if (sContext == null || key == null) {
            return false;
        }
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS_PREFIX + mName, Context.MODE_PRIVATE);
        String fullKey = appName + "." + key;
        if (value == null) {
            prefs.edit().remove(fullKey).apply();
        } else {
            prefs.edit().putString(fullKey, value).apply();
        }
        return true;
    }
}
