// Stand-in for the JRMF red-packet SDK's JrmfClient (the JRMF SDK and its payment service are not served):
// keeps the client settings the app passes in. Nothing is ever paid through it; see JrmfRpClient.
package com.jrmf360.tools;

import android.content.Context;

public final class JrmfClient {
    private static boolean debug;
    private static Context appContext;
    private static String clientId;
    private static String clientKey;
    private static boolean tintStatusBar;
    private static Object userInfoProvider;

    private JrmfClient() {
    }

    public static void isDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context context, String id, String key) {
        appContext = context.getApplicationContext();
        clientId = id;
        clientKey = key;
    }

    public static void setTintStatusBar(boolean tint) {
        tintStatusBar = tint;
    }

    /** Registers the app's provider of user names and avatars for the red-packet screens. */
    public static void registJrmfUserInfoProvider(Object provider) {
        userInfoProvider = provider;
    }
}
