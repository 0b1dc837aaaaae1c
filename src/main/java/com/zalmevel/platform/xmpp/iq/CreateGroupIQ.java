/*
 * Builds a group-namespace IQ that asks the server to create a group from a name, icon URL,
 * history-visibility setting and member list, packing them into one JSON object inside the query
 * element.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 组要指定数据:
 * groupName: 群组名称
 * groupIconUrl: 群头像url
 * members: 群组成员列表
 */
public class CreateGroupIQ extends IQ {
    private String xmlString;
    public CreateGroupIQ(String groupName, String groupIconUrl, String seeHistoryMsg , List<String> members) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        // The body is seeded by MessageUtils.initXmppCodeString with the groupName entry, and the
        // remaining keys are layered onto that same object.
        JSONObject json = MessageUtils.initXmppCodeString("groupName", groupName);
        try {
            json.putOpt("groupIconUrl", groupIconUrl);
            json.putOpt("members", new JSONArray(members));
            json.putOpt("method", "createGroup");
            // seeHistoryMsg stays a string; passing null leaves it out of the request entirely.
            json.putOpt("seeHistoryMsg", seeHistoryMsg);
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
