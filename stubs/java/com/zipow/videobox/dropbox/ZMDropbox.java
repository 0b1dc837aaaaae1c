// Stand-in for the Zoom SDK's ZMDropbox (the vendor library and the Dropbox service are not served):
// keeps the Dropbox app key pair the app sets. Nothing connects to Dropbox.
package com.zipow.videobox.dropbox;

import android.content.Context;

public class ZMDropbox {
    private static String sAppKey;
    private static String sAppSecret;

    /**
     * Returns false, keeping the earlier pair, when the key or secret is empty.
     */
    public static boolean setAppKeyPair(Context context, String appKey, String appSecret) {
        if (appKey == null || appKey.length() == 0 || appSecret == null || appSecret.length() == 0) {
            return false;
        }
        sAppKey = appKey;
        sAppSecret = appSecret;
        return true;
    }
}
