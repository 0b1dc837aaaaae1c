/*
 * Builds a group-namespace IQ whose query element wraps a JSON body asking to add members to a
 * group; the constructor assembles the whole child element once and getChildElementXML hands back
 * that cached string.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroupMembersIQ extends IQ {
    private String xmlString;
    public AddGroupMembersIQ(String groupId, List<String> members) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("groupId", groupId);
            // Each member id becomes one JSON array element in list order, e.g. ["u1","u2"];
            // putOpt skips any key whose value is null.
            json.putOpt("members", new JSONArray(members));
            json.putOpt("method", "addGroupUsers");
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
