/*
 * Builds a group-namespace IQ with method cancelManagers, asking the server to strip manager
 * rights from listed users in a group; the JSON body is cached as the query element.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * groupId: 讨论组id
 * groupManagers: userId列表
 */
public class DeleteGroupManagerIQ extends IQ {
    private String xmlString;
    public DeleteGroupManagerIQ(String groupId, List<String> groupManagers) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "cancelManagers");
            json.putOpt("groupId", groupId);
            // The manager ids go out as a JSON array, e.g. ["u1","u2"], under groupManagers, while
            // groupId stays a plain string.
            json.putOpt("groupManagers", new JSONArray(groupManagers));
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
