/*
 * Builds a group/tag IQ whose JSON body removes one tag, identified by tagValue, from a discussion
 * group; the query element is assembled once for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 需要指定数据:
 * groupId: 讨论组id
 * tagValue: 标记编号
 */
public class DeleteDiscussionFlagIQ extends IQ {

    private String xmlString;

    /**
     * Parameter order is tagValue first, then groupId, the reverse of the order the keys are
     * written below; swapping arguments at a call site sends each value under the wrong key.
     */
    public DeleteDiscussionFlagIQ(String tagValue, String groupId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group/tag\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "deleteGroupTag");
            json.putOpt("groupId", groupId);
            json.putOpt("tagValue", tagValue);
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
