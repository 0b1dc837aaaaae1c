/*
 * Builds an IQ whose query child carries a list of message IDs as one comma-joined string in a
 * JSON body. The whole child element is built once in the constructor, and getChildElementXML
 * returns that stored text.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class GetMessageReadInfoIQ extends IQ {
    private String xmlString;
    
    public GetMessageReadInfoIQ(List<String> msgid){
    	setPacketID(StringUtil.getUid());
    	StringBuilder builder = new StringBuilder();
    	builder.append("<query xmlns=\"http://chat-vendor.example/getMsgReadInfo\">");
    	try {
    		// For ["a","b"] this gives "a,b", and an empty list gives "". A null list throws here,
    		// and the catch leaves the query with no JSON body.
    		String MsgIds = StringUtils.join(msgid.toArray(), ",");
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.putOpt("msgids", MsgIds);
    		builder.append(jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	builder.append("</query>");
    	xmlString = builder.toString();
    	toXML();
    }
	@Override
	public CharSequence getChildElementXML() {
		return xmlString;
	}
}
