/*
 * Builds a group-namespace IQ asking the server to rename a group, with the JSON body cached as
 * the query element for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 组要指定数据:
 * groupId: 群id
 * groupName: 群名称
 */
public class ChangeGroupNameIQ extends IQ {
    private String xmlString;
    public ChangeGroupNameIQ(String groupId, String groupName) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        // The JSON object starts as whatever MessageUtils.initXmppCodeString returns for the
        // groupName entry, and method and groupId are then added on top of it; a null return would
        // make the later json.toString() throw.
        JSONObject json = MessageUtils.initXmppCodeString("groupName", groupName);
        try {
            json.putOpt("method", "changeGroupName");
            json.putOpt("groupId", groupId);
        } catch (Exception e) {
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
