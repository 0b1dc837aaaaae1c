// Stand-in for the iFlytek speech SDK (com.iflytek.cloud; the SDK and its cloud recognition service are
// not served): told the result code once a recognizer has been set up.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
