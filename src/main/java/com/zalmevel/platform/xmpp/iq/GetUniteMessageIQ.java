/*
 * Builds a query that asks for one combined message by its ID, sent as the single uniteMsgId key
 * of a JSON body. The text is built once and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class GetUniteMessageIQ extends IQ {
	private String xmlString;
	
	public GetUniteMessageIQ(String uniteMsgId) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/uniteMsg\">");
		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips a null ID, which leaves an empty JSON object "{}" in the query.
			jsonObject.putOpt("uniteMsgId", uniteMsgId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.append(jsonObject.toString());
		builder.append("</query>");
		xmlString = builder.toString();
		this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return xmlString;
	}
}
