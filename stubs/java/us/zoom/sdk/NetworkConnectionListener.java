// Stand-in for the Zoom SDK's NetworkConnectionListener (the vendor library is not served): receives the
// proxy-setting and server-certificate prompts of the meeting engine.
package us.zoom.sdk;

import us.zoom.androidlib.util.IListener;

public interface NetworkConnectionListener extends IListener {
    void onProxySettingNotification(ProxySettingHandlerImpl handler);

    void onSSLCertVerifyNotification(SSLCertVerificationHandlerImpl handler);
}
