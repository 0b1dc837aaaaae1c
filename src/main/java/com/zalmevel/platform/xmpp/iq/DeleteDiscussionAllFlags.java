/*
 * Builds an IQ in the group/tag namespace asking the server to delete every tag of one discussion
 * group, with the JSON body cached as the query element.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 需要指定数据:
 * groupId: 讨论组id
 */
public class DeleteDiscussionAllFlags extends IQ {

    private String xmlString;

    public DeleteDiscussionAllFlags(String groupId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group/tag\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "delGroupAllTags");
            // A null groupId is silently left out by putOpt, so the request then carries only the
            // method key.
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
