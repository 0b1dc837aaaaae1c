/*
 * Builds a group-namespace IQ carrying a JSON body that sets a group's icon URL; the query element
 * is assembled once in the constructor and returned unchanged by getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 组要指定数据:
 * groupId: 群id
 * groupIconUrl: 群头像url
 */
public class ChangeGroupIconIQ extends IQ {
    private String xmlString;
    public ChangeGroupIconIQ(String groupId, String groupIconUrl) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/group\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("method", "setGroupIcon");
            json.putOpt("groupId", groupId);
            json.putOpt("groupIconUrl", groupIconUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The serialized JSON is passed through XmppClient.escape before it is placed between the
        // query tags, so what goes on the wire is that method's output rather than the raw JSON
        // text.
        builder.append(XmppClient.escape(json.toString()));
        builder.append("</query>");
        xmlString = builder.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
