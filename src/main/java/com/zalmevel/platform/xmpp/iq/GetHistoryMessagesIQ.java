/*
 * Builds an IQ in the history namespace that pages back through messages between a sender and a
 * target, placing all paging and filter fields in one JSON body cached for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 需要指定:
 * targetType:    目标类型
 * fromUserId:    发送者id
 * targetId:      目标id
 * lastTime:      上页lastTime
 * pageSize:      页面大小
 */
public class GetHistoryMessagesIQ extends IQ {
    private String xmlString;
    public GetHistoryMessagesIQ(String targetType, String fromUserId, String targetId, long lastTime, String pageSize) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/history\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("targetType", targetType);
            json.putOpt("fromUserId", fromUserId);
            json.putOpt("targetId", targetId);
            // lastTime is a long and becomes a JSON number such as 0, while pageSize stays a
            // quoted string.
            json.putOpt("lastTime", lastTime);
            json.putOpt("pageSize", pageSize);
            // put is used here instead of putOpt, but with a constant non-null value the result is
            // the same.
            json.put("isEM7", "true");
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
