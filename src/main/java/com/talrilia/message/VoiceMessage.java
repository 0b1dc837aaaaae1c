package com.talrilia.message;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 语音消息：content 为音频的 base64，uri 为本地文件（两者之间的转换由 VoiceMessageHandler 完成）
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED, messageHandler = VoiceMessageHandler.class)
public class VoiceMessage extends MessageContent {

    private String content;
    private String extra;
    private Uri uri;
    private int duration;

    public VoiceMessage() {
    }

    public VoiceMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            content = json.optString("content", null);
            extra = json.optString("extra", null);
            String uriValue = json.optString("uri", null);
            uri = TextUtils.isEmpty(uriValue) ? null : Uri.parse(uriValue);
            duration = json.optInt("duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getBase64() {
        return content;
    }

    public void setBase64(String content) {
        this.content = content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("extra", extra);
            json.putOpt("uri", uri == null ? null : uri.toString());
            json.put("duration", duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }
}
