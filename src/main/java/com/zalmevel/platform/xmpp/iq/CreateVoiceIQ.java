/*
 * Builds an IQ in the pushKitMessage namespace whose JSON body pairs an alert text with the list
 * of user ids to receive it, cached for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateVoiceIQ extends IQ {
    private String xmlString;

    public CreateVoiceIQ(String alert, List<String> userList) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/pushKitMessage\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("alert", alert);
            // Each user id becomes one element of a JSON array in list order, for example
            // ["a","b"].
            json.putOpt("userList", new JSONArray(userList));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(json.toString());
        builder.append("</query>");
        xmlString = builder.toString();
        this.toXML();
    }
    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
