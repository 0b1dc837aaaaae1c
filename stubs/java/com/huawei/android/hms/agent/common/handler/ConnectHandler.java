// Stand-in for Huawei's HMS agent kit (HMS push is not served; see HMSAgent):
// the callback of HMSAgent.connect, told the result code of the connection attempt.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rtnCode);
}
