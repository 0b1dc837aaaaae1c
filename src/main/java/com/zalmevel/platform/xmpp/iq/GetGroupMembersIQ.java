/*
 * Builds a group-namespace IQ asking for a group's members; the JSON body holds only groupId, with
 * no method key, and is cached as the query element.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 需要指定数据:
 * groupId: 群组id
 */
public class GetGroupMembersIQ extends IQ {
    private String xmlString;
    public GetGroupMembersIQ(String groupId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            // A null groupId leaves the body as {} because putOpt ignores null values.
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
