// Stand-in for the YSX video meeting SDK's result callback (com.chinamobile.ysx, served by no registry):
// receives the result code and message of a meeting start or join.
package com.chinamobile.ysx;

public interface YSXMessageListener {
    void onCallBack(int code, String message);
}
