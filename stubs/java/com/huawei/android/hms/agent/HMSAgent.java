// Stand-in for Huawei's HMS agent kit (HMS push is not served, and this device has no HMS core service):
// connecting and asking for a push token both end with "no HMS service", reported on the main looper
// the way the agent reports its asynchronous results. No token is ever handed out.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code of every call here: the HMS core service is missing on this device. */
    public static final int RESULT_NO_HMS_SERVICE = -1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    /** Connects to the HMS core service on behalf of the activity; there is none, so it fails. */
    public static void connect(Activity activity, final ConnectHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onConnect(RESULT_NO_HMS_SERVICE);
                }
            }
        });
    }

    public static final class Push {
        private Push() {
        }

        /** Asks HMS for a push token; without the service the request ends with no token. */
        public static void getToken(final GetTokenHandler handler) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResult(RESULT_NO_HMS_SERVICE);
                    }
                }
            });
        }
    }
}
