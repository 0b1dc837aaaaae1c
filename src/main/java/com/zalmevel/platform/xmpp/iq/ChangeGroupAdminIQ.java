/*
 * Builds a group-namespace IQ whose JSON body asks the server to change a group's admin, caching
 * the finished query element in xmlString for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 组要指定数据：
 * groupId: 群id
 * admins: 群管理员
 */
public class ChangeGroupAdminIQ extends IQ {
    private String xmlString;
    public ChangeGroupAdminIQ(String groupId, String admin) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "changeGroupAdmin");
            json.putOpt("groupId", groupId);
            // A single admin id is sent as a plain string under the plural key admins, not as an
            // array; a null admin drops the key because putOpt skips nulls.
            json.putOpt("admins", admin);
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
