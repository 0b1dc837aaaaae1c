/*
 * Builds a group-notice query that asks for the notice list of one group. The child element is
 * built once in the constructor and returned unchanged by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class GetNoticesIQ extends IQ {
	private String xmlString;
	
	public GetNoticesIQ(String groupId) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/group/notice\">");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("method", "getGroupNoticeList");
			// putOpt skips null values, so a null groupId leaves only the method key in the JSON.
			jsonObject.putOpt("groupId", groupId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.append(jsonObject.toString());
		builder.append("</query>");
		xmlString = builder.toString();
		toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return xmlString;
	}
}
