package com.talrilia.imkit.notification;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 新消息提示音
 */
public class MessageSounder {

    private static Context sContext;
    private static Uri sSoundUri;

    public static void init(Context context) {
        sContext = context;
        sSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
