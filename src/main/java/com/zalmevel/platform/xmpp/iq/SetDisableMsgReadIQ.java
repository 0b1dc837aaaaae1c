/*
 * Builds a group-service query with method setDisableMsgRead that sends the group ID and flag as
 * strings in a JSON body. It is built once and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SetDisableMsgReadIQ extends IQ {
	private String xmlString;

	public SetDisableMsgReadIQ(String groupId, String isDisableMsgRead) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/group\">");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("method", "setDisableMsgRead");
			jsonObject.putOpt("groupId", groupId);
			// The flag string is forwarded unchanged, and putOpt leaves it out if it is null.
			jsonObject.putOpt("isDisableMsgRead", isDisableMsgRead);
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
