/*
 * Builds a group-service query that asks for all groups page by page, optionally filtered by a
 * group name, and stores the finished child element for getChildElementXML. When a name is given,
 * it also records this packet's ID in the shared RongContext search cache under a fixed key, so
 * the ID must already be set before that step.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class GetMyConversationAllIQ extends IQ {
    private String xmlString;

    public GetMyConversationAllIQ(String groupName, int pagesize, int pagenumber) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://chat-vendor.example/group\">");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("method", "getAllGroups");
            if (StringUtil.isNotEmpty(groupName)) {
                // A failure in the cache write is caught on its own, so the name filter and paging
                // values still go into the request.
                try {
                    RongContext.getInstance().SearchMessageIQCache.put("GroupTitleContainsIQ", this.getPacketID());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonObject.putOpt("groupName", groupName);
            }
            jsonObject.putOpt("pageSize", pagesize);
            jsonObject.putOpt("pageNumber", pagenumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON text goes through XmppClient.escape before it is placed inside the query
        // element.
        builder.append(XmppClient.escape(jsonObject.toString()));
        builder.append("</query>");
        xmlString = builder.toString();
        toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
