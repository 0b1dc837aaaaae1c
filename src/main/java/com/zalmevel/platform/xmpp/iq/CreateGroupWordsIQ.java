/*
 * Builds the same createGroup request as CreateGroupIQ, adding two extra string flags,
 * isDisableWords and isDisableMsgRead, to the JSON body held in the query element.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 组要指定数据:
 * groupName: 群组名称
 * groupIconUrl: 群头像url
 * members: 群组成员列表
 */
public class CreateGroupWordsIQ extends IQ {
    private String xmlString;
    /**
     * Because putOpt drops null values, passing null for both extra flags yields the same JSON
     * keys as CreateGroupIQ given the same other arguments.
     */
    public CreateGroupWordsIQ(String groupName, String groupIconUrl, String seeHistoryMsg , List<String> members,
                         String isDisableWords, String isDisableMsgRead) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = MessageUtils.initXmppCodeString("groupName", groupName);
        try {
            json.putOpt("groupIconUrl", groupIconUrl);
            json.putOpt("members", new JSONArray(members));
            // The method value is createGroup, identical to CreateGroupIQ; only the two extra keys
            // below differ in the body.
            json.putOpt("method", "createGroup");
            json.putOpt("seeHistoryMsg", seeHistoryMsg);
            json.putOpt("isDisableWords", isDisableWords);
            json.putOpt("isDisableMsgRead", isDisableMsgRead);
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
