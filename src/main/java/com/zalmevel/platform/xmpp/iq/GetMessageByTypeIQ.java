/*
 * Builds an IQ in the history/search namespace that asks for one page of messages of a given type
 * up to a cutoff time, packing all fields into a JSON body cached for getChildElementXML.
 */
package com.zalmevel.platform.xmpp.iq;

import com.zalmevel.platform.util.StringUtil;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;

public class GetMessageByTypeIQ extends IQ {
    private String xmlString;
    /**
     * 需要参数:
     * msgType: 消息类型
     * endTime: 截止时间点
     * pageSize: 每一页大小
     * pageNumber: 页码
     */
    public GetMessageByTypeIQ(String targetType, String fromUserId, String targetId, long endTime, int pageSize, int pageNumber, String msgType) {
        setPacketID(StringUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://zalmevel.com.cn/history/search\">");
        JSONObject json = new JSONObject();
        try {
            json.putOpt("targetType", targetType);
            json.putOpt("fromUserId", fromUserId);
            json.putOpt("targetId", targetId);
            // endTime is turned into decimal text, e.g. 5 becomes "5", and the value sent is
            // whatever MessageUtils.getformatData returns for it; a null return omits endTime.
            json.putOpt("endTime", MessageUtils.getformatData("" + endTime));

            // pageSize and pageNumber are ints and are written as JSON numbers, not strings.
            json.putOpt("pageSize", pageSize);
            json.putOpt("pageNumber", pageNumber);
            json.putOpt("msgType", msgType);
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
