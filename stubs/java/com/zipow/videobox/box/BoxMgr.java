// Stand-in for the Zoom SDK's BoxMgr (the vendor library and the Box service are not served): keeps the
// Box app key pair and redirect url the app sets. Nothing connects to Box.
package com.zipow.videobox.box;

import android.content.Context;

public class BoxMgr {
    private static String sAppKey;
    private static String sAppSecret;
    private static String sRedirectUrl;

    /**
     * Returns false, keeping the earlier pair, when the key or secret is empty.
     */
    public static boolean setAppKeyPair(Context context, String appKey, String appSecret, String redirectUrl) {
        if (appKey == null || appKey.length() == 0 || appSecret == null || appSecret.length() == 0) {
            return false;
        }
        sAppKey = appKey;
        sAppSecret = appSecret;
        sRedirectUrl = redirectUrl;
        return true;
    }
}
