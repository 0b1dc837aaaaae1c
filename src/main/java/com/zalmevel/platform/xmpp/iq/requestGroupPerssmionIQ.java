/*
 * Builds an IQ with an empty query in the serverFun namespace and no parameters;
 * getChildElementXML returns the prebuilt element.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;

public class requestGroupPerssmionIQ  extends IQ{

	/** 通讯协议内容 */
    private String xmlString;
	public requestGroupPerssmionIQ() {
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/serverFun\">");
        xml.append("</query>");
        this.xmlString = xml.toString();
        // The child text is fixed here, so later changes to the packet do not alter it.
        this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return this.xmlString;
	}   
	
}
