/*
 * Builds a group-service query with method seeHistoryMsg for one group and a value string. It is
 * built once in the constructor and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SeeHistoryMessageIQ extends IQ {
	private String xmlString;
	
	public SeeHistoryMessageIQ(String groupId, String value) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/group\">");
		JSONObject jsonObject = new JSONObject();
		try {
			// This query shares its namespace with the other group requests and differs from them
			// only in the method value and its fields.
			jsonObject.putOpt("method", "seeHistoryMsg");
			jsonObject.putOpt("groupId", groupId);
			jsonObject.putOpt("value", value);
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
