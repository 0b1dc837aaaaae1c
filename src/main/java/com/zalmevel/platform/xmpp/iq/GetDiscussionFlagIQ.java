/*
 * Builds a group/tag IQ that queries discussion tags, sending either a groupId or an empty JSON
 * object when none is given; the query element is cached for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 可指定数据:
 * groupId: 讨论组id, 为空时不传
 */
public class GetDiscussionFlagIQ extends IQ {

    private String xmlString;

    public GetDiscussionFlagIQ(String groupId) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group/tag\">");
        JSONObject json = new JSONObject();
        try {
            // When StringUtil.isNotEmpty rejects groupId, nothing is added and the body is exactly
            // {}.
            if (StringUtil.isNotEmpty(groupId)) {
                json.putOpt("groupId", groupId);
            }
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
