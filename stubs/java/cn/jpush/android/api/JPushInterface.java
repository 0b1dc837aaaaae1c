// Stand-in for the JPush client SDK (cn.jiguang.sdk:jpush is not served): the push service is an outside
// service that can't be reached here, so the device never gets a registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** The id the push service gave this device; empty while it has not registered, as here. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
