// Stand-in for the iFlytek speech SDK (com.iflytek.cloud; the SDK and its cloud recognition service are
// not served): an error of a recognition session, with its code and description.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int errorCode;
    private final String description;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The description, followed by "(code N)" when withCode is true. */
    public String getPlainDescription(boolean withCode) {
        return withCode ? description + "(code " + errorCode + ")" : description;
    }
}
