// Stand-in for the eteams IM module's error (com.zalmevel.teams.imlib, part of a separately built library
// served by no registry): a code and its message.
package com.zalmevel.teams.imlib.module;

public class ErrorMsg {
    private final int errorCode;
    private final String errorMsg;

    public ErrorMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
