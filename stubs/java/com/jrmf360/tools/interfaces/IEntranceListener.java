// Stand-in for the JRMF red-packet SDK's IEntranceListener (the JRMF SDK is not served): told the result
// code and message when a red-packet or wallet entrance is used.
package com.jrmf360.tools.interfaces;

public interface IEntranceListener {
    void onEnterResult(String resultCode, String msg);
}
