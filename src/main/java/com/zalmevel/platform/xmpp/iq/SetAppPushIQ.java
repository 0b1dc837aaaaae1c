/*
 * Builds a user-level push-setting query that carries the isPush string in a JSON body. It is
 * built in the constructor and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SetAppPushIQ extends IQ {
	private String xmlString;
	
	public SetAppPushIQ(String isPush) {
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder builder = new StringBuilder();
		builder.append("<query xmlns=\"http://chat-vendor.example/userpushSetting\">");
		JSONObject jsonObject = new JSONObject();
		try {
			// The value is sent as a string exactly as passed; a null value leaves an empty
			// object.
			jsonObject.putOpt("isPush", isPush);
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
