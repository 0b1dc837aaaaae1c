// Stand-in for the Zoom SDK's VideoBoxApplication (the vendor library and its native meeting engine are
// not served): keeps the application context the SDK was initialised with. No engine is loaded.
package com.zipow.videobox;

import android.content.Context;

public class VideoBoxApplication {
    private static Context sContext;
    private static boolean sInitialized;
    private static boolean sLogCuttingDisabled;

    public static void setZoomSDKApplicationContext(Context context) {
        sContext = context;
    }

    /**
     * Marks the SDK side as set up for this context. The log cutting flag is only remembered: the
     * stand-in writes no log files.
     */
    public static void initializeForSDK(Context context, boolean disableLogCutting) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        sLogCuttingDisabled = disableLogCutting;
        sInitialized = true;
    }

    /**
     * The context given to setZoomSDKApplicationContext or initializeForSDK, or null before either.
     * Used by the other stand-ins to reach the app's storage.
     */
    public static Context getGlobalContext() {
        return sContext;
    }
}
