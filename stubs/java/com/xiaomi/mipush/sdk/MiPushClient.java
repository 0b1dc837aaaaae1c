// Stand-in for the Xiaomi push client (the MiPush SDK is not served and no MiPush service runs here):
// notifications the MiPush service posted for this app are the only ones it clears; as no MiPush
// service delivers anything on this device, there are none to clear, and
// no registration id is ever issued.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {
    private MiPushClient() {
    }

    /** Clears the notifications that MiPush posted for this app; MiPush posts none here. */
    public static void clearNotification(Context context) {
    }

    /** The registration id MiPush gave this device; the service is unreachable here, so there is none. */
    public static String getRegId(Context context) {
        return null;
    }
}
