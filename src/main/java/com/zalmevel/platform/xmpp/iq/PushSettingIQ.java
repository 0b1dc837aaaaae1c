/*
 * Builds a push-setting query that sets the push value for one target. It shares its namespace
 * with GetPushSettingIQ but always carries a JSON body, and the element is fixed at construction.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class PushSettingIQ extends IQ {

    private String xmlString;

    public PushSettingIQ(String targetType, String targetId, int pushValue) {
        this.setPacketID(ActivityUtil.getUid());
        StringBuilder bs = new StringBuilder();
        bs.append("<query xmlns=\"http://chat-vendor.example/pushSetting\">");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("targetType", targetType);
            jsonObject.putOpt("targetId", targetId);
            // The int is sent as a JSON string, so 1 becomes "pushValue":"1" rather than a number.
            jsonObject.putOpt("pushValue", pushValue + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bs.append(jsonObject.toString());
        bs.append("</query>");

        xmlString = bs.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }

}
