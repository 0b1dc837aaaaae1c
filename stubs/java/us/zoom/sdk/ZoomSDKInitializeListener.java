// Stand-in for the Zoom SDK's ZoomSDKInitializeListener (the vendor library is not served): receives the
// result of ZoomSDK.initialize.
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    /**
     * @param errorCode 0 verified, 2 key or secret empty or rejected, 3 verification failed, 99 device not
     *                  supported.
     * @param internalErrorCode the verification's own result code, or 0.
     */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
