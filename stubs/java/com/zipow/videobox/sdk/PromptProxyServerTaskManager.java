// Stand-in for the Zoom SDK's PromptProxyServerTaskManager (the vendor library is not served): remembers
// whether a proxy-server check should run at once. The stand-in makes no connections, so no check ever runs.
package com.zipow.videobox.sdk;

public class PromptProxyServerTaskManager {
    private static PromptProxyServerTaskManager instance;

    private boolean mRunImmediatelyEnabled;

    public static synchronized PromptProxyServerTaskManager getInstance() {
        if (instance == null) {
            instance = new PromptProxyServerTaskManager();
        }
        return instance;
    }

    public void setRunImmediatelyEnabled(boolean enabled) {
        mRunImmediatelyEnabled = enabled;
    }
}
