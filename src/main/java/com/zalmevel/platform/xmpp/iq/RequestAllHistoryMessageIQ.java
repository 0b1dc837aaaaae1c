/*
 * Builds a paged history-search query for one conversation, bounded by an end time, with an
 * optional keyword, and stores the element for getChildElementXML. It shares its namespace with
 * SearchMessageIQ, which sends startTime and a fixed orderType instead of endTime.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;

public class RequestAllHistoryMessageIQ extends IQ {
    private String xmlString;

    public RequestAllHistoryMessageIQ(String targetType, String fromUserId, String targetId, long endTimestamp, int pagesize, int pagenumber, String keyword) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://chat-vendor.example/history/search\">");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("targetType", targetType);
            jsonObject.putOpt("fromUserId", fromUserId);
            jsonObject.putOpt("targetId", targetId);
            // The long timestamp is turned into a string and formatted by
            // MessageUtils.getformatData before it is sent.
            jsonObject.putOpt("endTime", MessageUtils.getformatData(endTimestamp + ""));
            jsonObject.putOpt("pageSize", pagesize);
            jsonObject.putOpt("pageNumber", pagenumber);
            // An empty keyword means no keyword key is sent at all.
            if (StringUtil.isNotEmpty(keyword)) {
                jsonObject.putOpt("keyword", keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON passes through XmppClient.escape before it is embedded in the query element.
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
