/*
 * Builds a group-service query that sets a group's QR-code join flag. The method name, group ID
 * and flag string go in a JSON body that is built once and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class QRCodeAddGroupUserIQ extends IQ {
	private String xmlString;
	
	public QRCodeAddGroupUserIQ(String groupId, String isDRCodeAddGroupUser) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/group\">");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt("method", "setQRCodeAddGroupUser");
			jsonObject.putOpt("groupId", groupId);
			// The flag is forwarded as given; putOpt drops it if it is null.
			jsonObject.putOpt("isDRCodeAddGroupUser", isDRCodeAddGroupUser);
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
