// Stand-in for the Zoom SDK's GoogleDriveMgr (the vendor library and the Google Drive service are not
// served): keeps the Google Drive client id and redirect url the app sets. Nothing connects to Google Drive.
package com.zipow.videobox.googledrive;

import android.content.Context;

public class GoogleDriveMgr {
    private static String sClientID;
    private static String sRedirectURL;

    /**
     * Returns false, keeping the earlier id, when the id is empty.
     */
    public static boolean setClientID(Context context, String clientID) {
        if (clientID == null || clientID.length() == 0) {
            return false;
        }
        sClientID = clientID;
        return true;
    }

    /**
     * Returns false, keeping the earlier url, when the url is empty.
     */
    public static boolean setRedirectURL(Context context, String redirectURL) {
        if (redirectURL == null || redirectURL.length() == 0) {
            return false;
        }
        sRedirectURL = redirectURL;
        return true;
    }
}
