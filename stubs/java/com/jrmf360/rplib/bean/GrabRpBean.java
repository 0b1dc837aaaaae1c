// Stand-in for the JRMF red-packet SDK's GrabRpBean (the JRMF SDK and its payment service are not
// served): the outcome of opening a red packet. Nothing is ever paid here, so nothing is ever grabbed.
package com.jrmf360.rplib.bean;

public class GrabRpBean {

    private boolean hadGrabRp;

    /** True when this opening took money out of the packet. */
    public boolean isHadGrabRp() {
        return hadGrabRp;
    }
}
