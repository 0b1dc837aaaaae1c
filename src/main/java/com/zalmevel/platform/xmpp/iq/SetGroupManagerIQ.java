/*
 * Builds an IQ that asks the server to set a discussion group's managers: the constructor writes
 * method, group id and manager list as JSON inside a query element, and getChildElementXML returns
 * that stored text.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

/** 类名   SetGroupManagerIQ.java
 * 功能描述 ：IQ消息-讨论组添加/删除管理者
*/
public class SetGroupManagerIQ extends IQ{
	/** 通讯协议内容 */
    private String xmlString;
	public SetGroupManagerIQ(String groupId, List<String> groupManagers) {
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
        	json.putOpt("method", "setManager");
        	json.putOpt("groupId", groupId);
			// putOpt skips null values, so a null groupId leaves only method and the managers; a
			// failure is only printed and the query is still built.
			json.putOpt("groupManagers", new JSONArray(groupManagers));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        xml.append(json.toString());
        xml.append("</query>");
        this.xmlString = xml.toString();
        this.toXML();
	}

	@Override
	public CharSequence getChildElementXML() {
		return this.xmlString;
	}   

}
