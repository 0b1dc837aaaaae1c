// Stand-in for Huawei's HMS agent kit (HMS push is not served): it stands in for the HMS core service of a
// Huawei phone (one whose ro.build.version.emui property is set). There, connecting succeeds and a token
// request succeeds too: the push service then hands the app its token the way HMS does, by the
// REGISTRATION broadcast to the app's push receiver (extra device_token); the token is the same on every
// request of the app on this device. On other phones there is no HMS core service: both calls end with
// RESULT_NO_HMS_SERVICE. Results come on the main looper, as the agent reports its asynchronous results.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class HMSAgent {
    /** Result code of a call that succeeded. */
    public static final int RESULT_SUCCESS = 0;
    /** Result code of every call on a phone without the HMS core service. */
    public static final int RESULT_NO_HMS_SERVICE = -1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The app connected to the HMS core service; null until connect succeeds. */
    private static Context connected;

    private HMSAgent() {
    }

    /** Connects to the HMS core service on behalf of the activity. */
    public static void connect(final Activity activity, final ConnectHandler handler) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                int result = RESULT_NO_HMS_SERVICE;
                if (hasHmsCore()) {
                    connected = activity.getApplicationContext();
                    result = RESULT_SUCCESS;
                }
                if (handler != null) {
                    handler.onConnect(result);
                }
            }
        });
    }

    private static boolean hasHmsCore() {
        try {
            Object emui = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.build.version.emui");
            return emui instanceof String && !((String) emui).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static final class Push {
        private Push() {
        }

        /** Asks HMS for a push token; the token itself comes by broadcast to the app's push receiver. */
        public static void getToken(final GetTokenHandler handler) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    final Context app = connected;
                    if (handler != null) {
                        handler.onResult(app != null ? RESULT_SUCCESS : RESULT_NO_HMS_SERVICE);
                    }
                    if (app != null) {
                        Intent intent = new Intent(PushReceiver.ACTION_TOKEN);
                        intent.setPackage(app.getPackageName());
                        intent.putExtra("device_token", token(app).getBytes(StandardCharsets.UTF_8));
                        app.sendBroadcast(intent);
                    }
                }
            });
        }

        private static String token(Context app) {
            try {
                String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                byte[] digest = MessageDigest.getInstance("SHA-1").digest((app.getPackageName() + ":" + device).getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
