// Stand-in for the YSX video meeting SDK's login callback (com.chinamobile.ysx.auther, served by no
// registry).
package com.chinamobile.ysx.auther;

public interface YSXLoginResultListener {
    void onLoginResult(LoginResult loginResult);
}
