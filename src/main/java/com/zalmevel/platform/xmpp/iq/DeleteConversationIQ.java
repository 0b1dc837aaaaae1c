/*
 * Builds an IQ in the deleteConversation namespace whose JSON body names the conversation target
 * to remove; the query element is built once and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class DeleteConversationIQ extends IQ {
    private String xmlString;
    public DeleteConversationIQ(String targetId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/deleteConversation\">");
        JSONObject json = new JSONObject();
        try {
            // The key is the all-lowercase targetid, which is the exact name sent on the wire,
            // unlike the targetId spelling in the history requests.
            json.putOpt("targetid", targetId);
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
