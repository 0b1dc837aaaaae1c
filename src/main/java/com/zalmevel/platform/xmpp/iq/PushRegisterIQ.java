/*
 * Registers this device for push delivery. The constructor detects the phone's push channel,
 * fetches that channel's token, and sends both with the package name, language, device ID and a
 * fixed mobileVersion in one JSON body. getClientType must run before getToken, because the type
 * code decides which token source is read. Any exception while gathering values is caught, so the
 * query is still built with whatever keys were set.
 */
package com.zalmevel.platform.xmpp.iq;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

import weaver.fw.com.util.WeaverUtil;

public class PushRegisterIQ extends IQ {
    private String xmlString;

    public PushRegisterIQ(Context mContext) {
        setPacketID(ActivityUtil.getUid());
        StringBuilder builder = new StringBuilder();
        builder.append("<query xmlns=\"http://chat-vendor.example/pushRegister\">");
        JSONObject jsonObject = new JSONObject();
        try {
            String clientType = getClientType();
            String token = getToken(mContext, clientType);
            jsonObject.putOpt("packageName", mContext.getPackageName());
            jsonObject.putOpt("type", clientType);
            jsonObject.putOpt("token", token);
            jsonObject.putOpt("language", ActivityUtil.getLocalLanguage());
            jsonObject.putOpt("mobileVersion", "7");
            jsonObject.putOpt("deviceid", WeaverUtil.getDeviceId(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.append(jsonObject.toString());
        builder.append("</query>");

        xmlString = builder.toString();
        this.toXML();
    }

    /**
     * 客户端类型
     */
    private String getClientType() {
        String clientType = "202";      // 202:Android ;203:小米Android; 204:华为Android
        // Xiaomi is checked before Huawei, so a device that matches both gets 203.
        if (ActivityUtil.isXiaoMiPhone()) {
            clientType = "203";
        } else if (ActivityUtil.isHuaWeiPhone()) {
            clientType = "204";
        } else {
            clientType = "202";
        }
        return clientType;
    }

    /**
     * 获取推送token值
     */
    private String getToken(Context mContext, String clientType) {
        // If any branch throws, the method returns the token last assigned, which is "" when
        // nothing was read.
        String token = "";

        try {
            // For Xiaomi the lookup order is the in-memory value in PushManager, then
            // MiPushClient.getRegId, then the value saved in preferences.
            if ("203".equals(clientType)) {
                token = PushManager.getInstance().xiaoMiRegist;
                if (StringUtil.isEmpty(token)) {
                    token = MiPushClient.getRegId(mContext);
                }

                // A token that was found is written back to "xiaomi_push_token" so a later call
                // can fall back on it. This inner try keeps a preferences failure from discarding
                // a token already found.
                try {
                    if (StringUtil.isEmpty(token)) {
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("pushSharePreferences", mContext.MODE_PRIVATE);
                        token = sharedPreferences.getString("xiaomi_push_token", "");
                    } else {
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("pushSharePreferences", mContext.MODE_PRIVATE);
                        // commit() writes synchronously on the calling thread.
                        sharedPreferences.edit().putString("xiaomi_push_token", token).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("204".equals(clientType)) {
                // Huawei reads the in-memory token first, then "huawei_push_token" from
                // preferences; nothing in this method writes that key back.
                token = PushManager.getInstance().huaWeiToken;
                if (StringUtil.isEmpty(token)) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("pushSharePreferences", mContext.MODE_PRIVATE);
                    token = sharedPreferences.getString("huawei_push_token", "");
                }
            } else {
                // Every other device uses the JPush registration ID.
                token = JPushInterface.getRegistrationID(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }

}
