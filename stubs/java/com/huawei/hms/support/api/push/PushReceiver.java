// Stand-in for Huawei HMS push's PushReceiver (HMS push is not served): the broadcast receiver that an app's
// push receiver extends. It turns the push service's broadcasts into the callbacks below; each callback does
// nothing unless the app's receiver overrides it. The token broadcast comes from the HMSAgent stand-in on a
// Huawei phone; messages and notification clicks would come from Huawei's push servers, which are not here.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    /** Broadcast actions of the push service. */
    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_PUSH_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    /** What a notification event reports. */
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN,
        PLUGINRSP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            byte[] token = intent.getByteArrayExtra("device_token");
            onToken(context, token == null ? null : new String(token), extras);
        } else if (ACTION_PUSH_MESSAGE.equals(action)) {
            byte[] msg = intent.getByteArrayExtra("msg_data");
            if (msg != null) {
                onPushMsg(context, msg, extras);
            }
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }

    /** A push token was handed out. */
    public void onToken(Context context, String token, Bundle extras) {
    }

    /** A pass-through message arrived; true when it was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    /** A notification of the push service was opened or one of its buttons clicked. */
    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
