// Stand-in for the JRMF red-packet SDK's EnvelopeBean (the JRMF SDK is not served): the envelope that a
// send screen returns: its greeting message, its name and its id.
package com.jrmf360.rplib.bean;

public class EnvelopeBean {
    private String envelopeMessage;
    private String envelopeName;
    private String envelopesID;

    public String getEnvelopeMessage() {
        return envelopeMessage;
    }

    public void setEnvelopeMessage(String envelopeMessage) {
        this.envelopeMessage = envelopeMessage;
    }

    public String getEnvelopeName() {
        return envelopeName;
    }

    public void setEnvelopeName(String envelopeName) {
        this.envelopeName = envelopeName;
    }

    public String getEnvelopesID() {
        return envelopesID;
    }

    public void setEnvelopesID(String envelopesID) {
        this.envelopesID = envelopesID;
    }
}
