/*
 * Builds a group-namespace IQ with method exitGroup for leaving a group; the body carries no user
 * id, only the method and the group id, and the finished query element is cached for
 * getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 需要指定数据:
 * groupId: 群id
 */
public class ExitGroupIQ extends IQ {
    private String xmlString;
    public ExitGroupIQ(String groupId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "exitGroup");
            // A null groupId is skipped by putOpt, leaving only the method key.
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
