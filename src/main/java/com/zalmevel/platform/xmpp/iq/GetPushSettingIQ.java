/*
 * Builds a push-setting query with an optional JSON target for reading settings. The child element
 * is fixed at construction and returned by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class GetPushSettingIQ extends IQ {

	private String xmlString;
	
	public GetPushSettingIQ(String targetType, String targetId){
		this.setPacketID(ActivityUtil.getUid());
		StringBuilder bs = new StringBuilder();
		bs.append("<query xmlns=\"http://chat-vendor.example/pushSetting\">");
		// The JSON body is added when either argument is non-empty by StringUtil.isEmpty. When
		// both are empty, the element is just the opening and closing query tags with nothing
		// between them.
		if(!StringUtil.isEmpty(targetType) || !StringUtil.isEmpty(targetId)){
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.putOpt("targetType", targetType);
				jsonObject.putOpt("targetId", targetId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			bs.append(jsonObject.toString());
		}
		bs.append("</query>");
		
		xmlString = bs.toString();
		this.toXML();
	}
	
	@Override
	public CharSequence getChildElementXML() {
		return xmlString;
	}

}
