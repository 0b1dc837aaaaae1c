// Stand-in for the eteams IM module's client (com.zalmevel.teams.imlib, part of a separately built library
// served by no registry): sets up the IM client and signs in to the eteams IM service. That service can't be
// reached here: every sign-in ends in LoginCallback.onError, delivered on the main thread as the client
// delivers its results.
package com.zalmevel.teams.imlib;

import android.os.Handler;
import android.os.Looper;

import com.zalmevel.teams.imlib.callback.LoginCallback;
import com.zalmevel.teams.imlib.module.ErrorMsg;

public class TalriLiaClient {
    /** The error a sign-in gets: the IM service can't be reached. */
    private static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private static TalriLiaClient instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String appKey;
    private String ticket;
    private String tenantKey;
    private String deviceId;
    private String apiUrl;
    private String cdnUrl;

    public static synchronized TalriLiaClient getInstance() {
        if (instance == null) {
            instance = new TalriLiaClient();
        }
        return instance;
    }

    public void initImClient(String appKey, String ticket, String tenantKey, String deviceId) {
        this.appKey = appKey;
        this.ticket = ticket;
        this.tenantKey = tenantKey;
        this.deviceId = deviceId;
    }

    public void initEteamsApi(String apiUrl, String cdnUrl) {
        this.apiUrl = apiUrl;
        this.cdnUrl = cdnUrl;
    }

    public void loginIm(String gcid, String tenantKey, String cid, String uid, int clientType, final LoginCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorMsg(ERROR_SERVICE_UNAVAILABLE, "IM service not available"));
            }
        });
    }
}
