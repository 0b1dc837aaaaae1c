/*
 * Builds an IQ in the deleteHistoryMsg namespace whose JSON body holds a single message id to
 * delete, with the finished query element cached for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class DeleteMessageIQ extends IQ {
    private String xmlString;
    public DeleteMessageIQ(String msgId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/deleteHistoryMsg\">");
        JSONObject json = new JSONObject();
        try {
            // The key is lowercase msgid; a null msgId leaves the body as {} because putOpt skips
            // nulls.
            json.putOpt("msgid", msgId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(json.toString());
        builder.append("</query>");
        xmlString = builder.toString();
        this.toXML();
    }
    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
