// Stand-in for the iFlytek speech SDK (com.iflytek.cloud; the SDK and its cloud recognition service are
// not served): one recognition result, a JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
