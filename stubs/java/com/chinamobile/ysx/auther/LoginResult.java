// Stand-in for the YSX video meeting SDK's login result (com.chinamobile.ysx.auther, served by no
// registry): 0 is success.
package com.chinamobile.ysx.auther;

public class LoginResult {
    private final int code;
    private final String message;

    public LoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
