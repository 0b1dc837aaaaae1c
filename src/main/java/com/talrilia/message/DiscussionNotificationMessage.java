package com.talrilia.message;


import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 讨论组通知（加人、退出、改名等）
 */
@MessageTag(value = "RC:DizNtf", flag = MessageTag.ISPERSISTED)
public class DiscussionNotificationMessage extends MessageContent {

    private String content;
    private String extra;
    /** 通知类型（加人、退出、改名等） */
    private int type;
    /** 通知涉及的内容，如被加入的成员id、新名称 */
    private String extension;
    /** 操作人id */
    private String operator;

    public DiscussionNotificationMessage() {
    }

    public DiscussionNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            content = json.optString("content", null);
            extra = json.optString("extra", null);
            type = json.optInt("type");
            extension = json.optString("extension");
            operator = json.optString("operator");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("extra", extra);
            json.put("type", type);
            json.putOpt("extension", extension);
            json.putOpt("operator", operator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }
}
