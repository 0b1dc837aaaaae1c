/*
 * Builds a paged history-search query for one conversation starting from a given time, with a
 * fixed orderType and an optional keyword, and stores the element for getChildElementXML. It uses
 * the same namespace as RequestAllHistoryMessageIQ, which sends endTime and no orderType instead.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.XmppClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;

public class SearchMessageIQ extends IQ {
    private String xmlString;

    public SearchMessageIQ(String targetType, String fromUserId, String targetId,
                           long startTimestamp, int pagesize, int pagenumber, String keyword) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://chat-vendor.example/history/search\">");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("targetType", targetType);
            jsonObject.putOpt("fromUserId", fromUserId);
            jsonObject.putOpt("targetId", targetId);
            // The start timestamp is converted to a string and formatted by
            // MessageUtils.getformatData.
            jsonObject.putOpt("startTime", MessageUtils.getformatData(startTimestamp + ""));
            jsonObject.putOpt("pageSize", pagesize);
            jsonObject.putOpt("pageNumber", pagenumber);
            // orderType is always the string "1" here, whatever the other arguments are.
            jsonObject.putOpt("orderType", "1");
            // An empty keyword leaves the key out entirely rather than sending "".
            if (StringUtil.isNotEmpty(keyword)) {
                jsonObject.putOpt("keyword", keyword);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The JSON is passed through XmppClient.escape before it is embedded.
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
