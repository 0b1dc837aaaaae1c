/*
 * Builds an IQ that saves a group notice: the caller's JSON is escaped into a query element, and
 * getChildElementXML returns that text.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/** 类名   SetNoticeIQ.java
 * 功能描述 ：IQ消息-保存讨论组公告
*/
public class SetNoticeIQ extends IQ{
	/** 通讯协议内容 */
    private String xmlString;
	public SetNoticeIQ(JSONObject data) {
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group/notice\">");
        JSONObject json = new JSONObject();
        try {
        	json.putOpt("method", "saveGroupNotice");
        	// The data is stored as a string, so {"a":1} travels as "data":"{\"a\":1}"; a null
        	// data throws here, is caught, and the query goes out with only method.
        	json.putOpt("data", data.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        xml.append(XmppClient.escape(json.toString()));
        xml.append("</query>");
        this.xmlString = xml.toString();
        this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return this.xmlString;
	}   

}
