/*
 * Builds a secondary-account query that carries a single type value in a JSON body. The element
 * text is built in the constructor, and getChildElementXML returns it unchanged.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SecondaryAccountIQ extends IQ {

    private String xmlString;

    public SecondaryAccountIQ(String type) {
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://chat-vendor.example/auxiliaryaccount\">");
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt drops a null type, so the body becomes "{}".
            jsonObject.putOpt("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(jsonObject.toString());
        builder.append("</query>");
        xmlString = builder.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
