/*
 * Builds an IQ in the getMsgRead namespace whose query element holds a bare JSON array of message
 * ids rather than a JSON object.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;

/**
 * msgIds: 消息id列表
 */
public class GetMessageReadCountIQ extends IQ {
    private String xmlString;
    public GetMessageReadCountIQ(List<String> msgIds) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/getMsgRead\">");
        // No try block is needed since nothing here declares a checked exception; for ["m1","m2"]
        // the element body is exactly ["m1","m2"].
        JSONArray jsonArray = new JSONArray(msgIds);
        builder.append(jsonArray.toString());
        builder.append("</query>");
        xmlString = builder.toString();
        this.toXML();
    }
    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
