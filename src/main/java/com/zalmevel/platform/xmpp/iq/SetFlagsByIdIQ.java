/*
 * Builds a group-tag query with method setTagValues for one group, passing the tag values as one
 * string, and stores the element for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SetFlagsByIdIQ extends IQ {
	private String xmlString;
	
	public SetFlagsByIdIQ(String groupId, String tagValues) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/group/tag\">");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("method", "setTagValues");
			jsonObject.putOpt("groupId", groupId);
			jsonObject.putOpt("tagValues", tagValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike SetDiscussionFlagIQ, the JSON passes through XmppClient.escape before it is
		// embedded in the query element.
		builder.append(XmppClient.escape(jsonObject.toString()));
		builder.append("</query>");
		xmlString = builder.toString();
		this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return xmlString;
	}
}
