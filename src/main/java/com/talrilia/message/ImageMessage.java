package com.talrilia.message;

import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 图片消息：content 为缩略图的 base64
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MessageContent {

    private String content;
    private String extra;
    private Uri thumUri;
    private Uri localUri;
    private Uri remoteUri;
    private String localPath;

    public ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            content = json.optString("content", null);
            extra = json.optString("extra", null);
            String thumUriValue = json.optString("thumUri", null);
            thumUri = TextUtils.isEmpty(thumUriValue) ? null : Uri.parse(thumUriValue);
            String localUriValue = json.optString("localUri", null);
            localUri = TextUtils.isEmpty(localUriValue) ? null : Uri.parse(localUriValue);
            String remoteUriValue = json.optString("imageUri", null);
            remoteUri = TextUtils.isEmpty(remoteUriValue) ? null : Uri.parse(remoteUriValue);
            localPath = json.optString("localPath", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ImageMessage obtain() {
        return new ImageMessage();
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public void setThumUri(Uri thumUri) {
        this.thumUri = thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri localUri) {
        this.localUri = localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(Uri remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setBase64(String content) {
        this.content = content;
    }

    /** 缩略图的 Base64 */
    public String getBase64() {
        return content;
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("extra", extra);
            json.putOpt("thumUri", thumUri == null ? null : thumUri.toString());
            json.putOpt("localUri", localUri == null ? null : localUri.toString());
            json.putOpt("imageUri", remoteUri == null ? null : remoteUri.toString());
            json.putOpt("localPath", localPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString().getBytes();
    }
}
