/*
 * Builds an IQ whose empty query element asks, by its namespace alone, to drop push registration;
 * getChildElementXML returns it.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;

public class UnRegisterPushIQ extends IQ{
	/** 通讯协议内容 */
    private String xmlString;
	public UnRegisterPushIQ() {
        // The packet id is replaced with the value from ActivityUtil.getUid.
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/pushUnregister\">");
        xml.append("</query>");
        this.xmlString = xml.toString();
        this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return this.xmlString;
	}   

}
