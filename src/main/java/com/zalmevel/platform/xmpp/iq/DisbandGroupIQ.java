/*
 * Builds a group-namespace IQ with method deleteGroup that asks the server to dissolve a group,
 * caching the JSON-in-query element for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 需要指定参数:
 * groupId: 群组id
 */
public class DisbandGroupIQ extends IQ {
    private String xmlString;
    public DisbandGroupIQ(String groupId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "deleteGroup");
            // Only method and groupId are sent, e.g. {"method":"deleteGroup","groupId":"g1"}, in
            // whatever key order JSONObject produces.
            json.putOpt("groupId", groupId);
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
