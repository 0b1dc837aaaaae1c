/*
 * Builds a query that sends a list of message IDs as a JSON array to the uniteMsg namespace. The
 * element is built once in the constructor and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class SaveUniteMessageIQ extends IQ {
	private String xmlString;
	
	public SaveUniteMessageIQ(List<String> msgIds) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/uniteMsg\">");
		JSONObject jsonObject = new JSONObject();
		try {
			// JSONArray keeps each ID as its own element, e.g. ["a","b"], unlike the comma-joined
			// string in GetMessageReadInfoIQ.
			jsonObject.putOpt("msgIds", new JSONArray(msgIds));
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
