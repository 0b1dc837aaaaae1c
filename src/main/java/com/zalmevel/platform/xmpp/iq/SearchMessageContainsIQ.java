/*
 * Builds a paged chat-search query for messages that contain a keyword, for one user, and records
 * this packet's ID in the shared RongContext search cache under a fixed key. The ID is set first
 * so the cached value is this packet's own ID, and the element is built once for
 * getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class SearchMessageContainsIQ extends IQ {
    private String xmlString;

    public SearchMessageContainsIQ(String keyword, String userId, int pagesize, int pagenumber) {
        this.setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://chat-vendor.example/chat/search\">");
        JSONObject jsonObject = new JSONObject();

        try {
            // This step has its own try, so a cache failure still lets the search fields be
            // written.
            RongContext.getInstance().SearchMessageIQCache.put("MessageContainsIQ", this.getPacketID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("keyword", keyword);
            jsonObject.putOpt("pageSize", pagesize);
            jsonObject.putOpt("pageNumber", pagenumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON is run through XmppClient.escape before it goes inside the query element.
        builder.append(XmppClient.escape(jsonObject.toString()));
        builder.append("</query>");

        xmlString = builder.toString();
        this.toXML();
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
