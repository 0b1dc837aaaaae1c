// Stand-in for the JRMF red-packet SDK's GrabRpCallBack (the JRMF SDK is not served): told the outcome
// when a red packet was opened or its details viewed.
package com.jrmf360.rplib.utils.callback;

import com.jrmf360.rplib.bean.GrabRpBean;

public interface GrabRpCallBack {
    void grabRpResult(GrabRpBean grabRpBean);
}
