/*
 * Builds a group-namespace IQ with method getAllGroups that looks up groups by member ids, sending
 * the ids as one comma-joined string rather than a JSON array.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * memberIds: userId列表
 */
public class GetDiscussionByMemberIdsIQ extends IQ {

    private String xmlString;

    public GetDiscussionByMemberIdsIQ(List<String> memberIds) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "getAllGroups");
            json.putOpt("pageSize", "10");
            // For ["u1","u2"] this gives "u1,u2"; a null list throws at toArray, the catch prints
            // it, and the body keeps only method and pageSize, which is fixed at the string "10".
            json.putOpt("groupMembers", StringUtils.join(memberIds.toArray(), ","));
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
