// Stand-in for the iFlytek speech SDK (com.iflytek.cloud; the SDK and its cloud recognition service are
// not served): the result codes of recognizer calls.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech recognition service can be reached. */
    public static final int ERROR_NO_SERVICE = 20001;
    /** startListening while a session is already running. */
    public static final int ERROR_ENGINE_BUSY = 20007;
}
