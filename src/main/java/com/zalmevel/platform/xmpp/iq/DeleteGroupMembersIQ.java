/*
 * Builds a group-namespace IQ with method deleteGroupUsers that removes the listed users from a
 * group, using the same groupId, members and method keys as the add-members request.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 需要指定参数:
 * members: userId列表
 * groupId: 群编号
 */
public class DeleteGroupMembersIQ extends IQ {
    private String xmlString;
    public DeleteGroupMembersIQ(String groupId, List<String> members) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("groupId", groupId);
            // members becomes a JSON array in list order; if any put throws, the stack trace is
            // printed and the request still goes out with whatever keys were already set.
            json.putOpt("members", new JSONArray(members));
            json.putOpt("method", "deleteGroupUsers");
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
