// Stand-in for the YSX video meeting SDK's initialisation callback (com.chinamobile.ysx, served by no
// registry): receives the result of YSXSdk.initSDK.
package com.chinamobile.ysx;

public interface YSXSdkInitializeListener {
    void onYSXSdkInitializeResult(int errorCode, int internalErrorCode);
}
