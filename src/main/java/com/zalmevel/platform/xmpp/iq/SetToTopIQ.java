/*
 * Builds an IQ that sets a conversation's pinned state, sending target id and flag as JSON in a
 * query element that getChildElementXML returns.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/** 类名   SetToTopIQ.java
 * 功能描述 ：IQ消息-设置置顶状态
*/
public class SetToTopIQ extends IQ{
	/** 通讯协议内容 */
    private String xmlString;
	public SetToTopIQ(String targetId, String isTop) {
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/setConversationTop\">");
        JSONObject json = new JSONObject();
        try {
        	json.putOpt("targetid", targetId);
			// The flag is sent as the string given, not a boolean, under lowercase keys; putOpt
			// leaves out a null value.
			json.putOpt("istop", isTop);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        xml.append(json.toString());
        xml.append("</query>");
        this.xmlString = xml.toString();
        this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return this.xmlString;
	}   

}
