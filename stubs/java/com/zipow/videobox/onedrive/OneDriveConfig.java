// Stand-in for the Zoom SDK's OneDriveConfig (the vendor library and the OneDrive service are not
// served): keeps the OneDrive client id the app sets. Nothing connects to OneDrive.
package com.zipow.videobox.onedrive;

import android.content.Context;

public class OneDriveConfig {
    private static String sClientID;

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
}
