/*
 * Builds a group-namespace IQ whose JSON body toggles whether ordinary members may add people to a
 * group, storing the finished query element for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 组要指定数据:
 * groupId: 群id
 * isCommonMembersAddGroupUser: 普通成员是否可以添加群成员
 */
public class CommonMembersAddGroupUserIQ extends IQ {
    private String xmlString;
    public CommonMembersAddGroupUserIQ(String groupId, String isCommonMembersAddGroupUser) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "setCommonMembersAddGroupUser");
            json.putOpt("groupId", groupId);
            // The flag is sent as whatever string the caller passes, not a JSON boolean, so "true"
            // arrives quoted; a null value omits the key because putOpt ignores nulls.
            json.putOpt("isCommonMembersAddGroupUser", isCommonMembersAddGroupUser);
        } catch (Exception e) {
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
