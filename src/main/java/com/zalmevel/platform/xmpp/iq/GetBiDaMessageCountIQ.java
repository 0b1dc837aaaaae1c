/*
 * Builds an IQ in the ding namespace whose JSON body is a flat copy of a caller-supplied map, so
 * the request can carry any string keys and values.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBiDaMessageCountIQ extends IQ {

    private String xmlString;

    /**
     * Only JSONException is caught here: on one, xmlString stays null and getChildElementXML
     * returns null, while a null paramMap throws NullPointerException out of the constructor; null
     * map values are skipped by putOpt.
     */
    public GetBiDaMessageCountIQ(Map<String,String> paramMap) {
        try {
            setPacketID(StringUtil.getUid());
            StringBuilder builder = new StringBuilder();
            builder.append("<query xmlns=\"http://zalmevel.com.cn/ding\">");
            JSONObject json = new JSONObject();
            for(String key:paramMap.keySet()){
                json.putOpt(key,paramMap.get(key));
            }
            builder.append(json.toString());
            builder.append("</query>");
            xmlString = builder.toString();
            this.toXML();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
