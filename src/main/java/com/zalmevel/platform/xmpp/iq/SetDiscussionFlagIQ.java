/*
 * Builds a group-tag query with method setTagValue that sets one tag value on a group. The element
 * is built once in the constructor and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SetDiscussionFlagIQ extends IQ {
	private String xmlString;
	
	public SetDiscussionFlagIQ(String groupId, String tagValue) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/group/tag\">");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("method", "setTagValue");
			jsonObject.putOpt("groupId", groupId);
			// This sends one tag value. SetFlagsByIdIQ uses the same namespace with setTagValues
			// and escapes its JSON.
			jsonObject.putOpt("tagValue", tagValue);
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
