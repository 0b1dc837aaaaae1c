// Stand-in for the Zoom SDK's PTUI (the vendor library and its native engine are not served): holds the
// listeners the SDK registers and hands them the events the PTApp stand-in raises.
package com.zipow.videobox.ptapp;

import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.ListenerList;

public class PTUI {
    public interface ISDKAuthListener extends IListener {
        void onSDKAuth(int returnValue);
    }

    public interface IPTUIListener extends IListener {
        void onPTAppEvent(int eventID, long returnValue);

        void onDataNetworkStatusChanged(boolean hasNetwork);
    }

    public interface INotifyZAKListener extends IListener {
        void notifyZAKRefreshFailed(int errorCode);
    }

    public interface INetworkConnectionListener extends IListener {
        void onProxySettingNotification(String host, int port, String description);

        void onSSLCertVerifyNotification(VerifyCertEvent event);
    }

    private static PTUI instance;

    private final ListenerList mSDKAuthListeners = new ListenerList();
    private final ListenerList mPTUIListeners = new ListenerList();
    private final ListenerList mNotifyZAKListeners = new ListenerList();
    private INetworkConnectionListener mNetworkConnectionListener;

    public static synchronized PTUI getInstance() {
        if (instance == null) {
            instance = new PTUI();
        }
        return instance;
    }

    /**
     * A listener already added is kept once, so it hears each result once.
     */
    public void addSDKAuthListener(ISDKAuthListener listener) {
        mSDKAuthListeners.add(listener);
    }

    public void addPTUIListener(IPTUIListener listener) {
        mPTUIListeners.add(listener);
    }

    public void addINotifyZAKListener(INotifyZAKListener listener) {
        mNotifyZAKListeners.add(listener);
    }

    /**
     * Only one network connection listener is held; a new one replaces the old.
     */
    public void setNetworkConnectionListener(INetworkConnectionListener listener) {
        mNetworkConnectionListener = listener;
    }

    void dispatchSDKAuth(int returnValue) {
        for (IListener l : mSDKAuthListeners.getAll()) {
            ((ISDKAuthListener) l).onSDKAuth(returnValue);
        }
    }

    void dispatchPTAppEvent(int eventID, long returnValue) {
        for (IListener l : mPTUIListeners.getAll()) {
            ((IPTUIListener) l).onPTAppEvent(eventID, returnValue);
        }
    }
}
