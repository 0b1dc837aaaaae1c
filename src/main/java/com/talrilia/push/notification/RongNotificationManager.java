package com.talrilia.push.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 消息通知栏管理
 */
public class RongNotificationManager {

    private static RongNotificationManager sInstance;

    private Context mContext;
    private NotificationManager mNotificationManager;

    public static synchronized RongNotificationManager getInstance() {
        if (sInstance == null)
            sInstance = new RongNotificationManager();
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
