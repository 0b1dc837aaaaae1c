// Stand-in for the Zoom SDK's ZoomSDKAuthenticationListener (the vendor library is not served): receives
// Zoom login and logout results and the expiry of the Zoom identity.
package us.zoom.sdk;

import us.zoom.androidlib.util.IListener;

public interface ZoomSDKAuthenticationListener extends IListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    void onZoomIdentityExpired();
}
