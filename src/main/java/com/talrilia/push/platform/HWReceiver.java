package com.talrilia.push.platform;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;

import org.json.JSONObject;

/**
 * 华为推送接收器基类。透传消息为 JSON：{content: 通知文字, targetId, targetType, push_link}，
 * 应用未运行时显示为通知，点击后打开对应的会话或链接（见 NotificationBroadcastReceiver）。
 */
public class HWReceiver extends PushReceiver {
	private static final String TAG = "HWReceiver";

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			JSONObject json = new JSONObject(new String(msg, "UTF-8"));
			JSONObject action = new JSONObject();
			action.put("targetId", json.optString("targetId"));
			action.put("targetType", json.optString("targetType"));
			JSONObject pushLink = json.optJSONObject("push_link");
			if (pushLink != null)
				action.put("push_link", pushLink);
			PushManager.getInstance().pushMessageAppKilled(context, json.optString("content"), action.toString());
			return true;
		} catch (Exception e) {
			LogUtils.showErrorLog(TAG, "bad push message " + e);
		}
		return false;
	}
}
