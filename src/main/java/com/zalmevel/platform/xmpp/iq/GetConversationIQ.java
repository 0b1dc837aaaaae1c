/*
 * Builds an IQ in the getConversation namespace that asks for one page of conversations, sending
 * page size and last timestamp as strings in a JSON body.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 只写参数 分页 getConversation, 不用写其他东西
 */
public class GetConversationIQ extends IQ {
    private String xmlString;
    public GetConversationIQ(String pageSize, String lasttime) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/getConversation\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("pageSize", pageSize);
            json.putOpt("lasttime", lasttime);
            // isEM7 is always sent as the string "true", not a JSON boolean, regardless of the
            // arguments.
            json.putOpt("isEM7", "true");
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
