// Stand-in for Huawei's HMS agent kit (HMS push is not served; see HMSAgent):
// the callback of HMSAgent.Push.getToken, told the result code of the token request.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
