/*
 * Handles push-service callbacks. onToken saves the push token to shared preferences and to a
 * PushManager field. onPushMsg sends payloads that are not JSON objects to PushManager, and passes
 * JSON payloads to the superclass unless the openfire module is on. onEvent turns the first entry
 * of the "pushMsg" extra into a PushAction and hands it to PushActionManager.
 */
package com.talrilia.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.push.platform.HWReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends HWReceiver {
	private Context context;

	@Override
	public void onToken(Context context, String onToken, Bundle bundle) {
		try {
			// The token is persisted only when non-empty, but the PushManager field below is
			// assigned in every case, even with null.
			if (StringUtil.isNotEmpty(onToken))
				context.getSharedPreferences("pushSharePreferences", 0)
						.edit()
						.putString("huawei_push_token", onToken).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		PushManager.getInstance().huaWeiToken = onToken;
		super.onToken(context, onToken, bundle);
	}

	@Override
	public boolean onPushMsg(Context arg0, byte[] msg, Bundle bundle) {
		boolean push_link = false;
		try {
			String content = new String(msg, "UTF-8");
			try {
				// Parsed only as a test: a valid JSON object continues to the superclass, while
				// anything else is treated as a link push.
				new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
				push_link = true;
				this.context = arg0;
				String action = bundle.getString("pushMsg");
				LogUtils.showErrorLog("ryt", "action=" + action);
				PushManager.getInstance().pushMessageAppKilled(arg0, content, action);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every path returns false. Only JSON payloads with the openfire module off reach the
		// superclass.
		if (push_link || Constants.config.isOpenfireModule) {
			return false;
		}

		super.onPushMsg(arg0, msg, bundle);
		return false;
	}

	@Override
	public void onEvent(Context context, com.huawei.hms.support.api.push.PushReceiver.Event event, Bundle extras) {
		super.onEvent(context, event, extras);

		try {
			LogUtils.showErrorLog("ryt", "jsonObject = " + extras.toString());
			String action = extras.getString("pushMsg");
			// "pushMsg" must be a JSON array, and only its first element is used. A missing or
			// malformed value throws, is printed, and no action is initialised.
			JSONArray jsonArray = new JSONArray(action);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			LogUtils.showErrorLog("ryt", "jsonObject = " + jsonObject.toString());

			String push_link = jsonObject.optString("push_link");
			// Only targetId, targetType and push_link are copied, with push_link parsed as a
			// nested object, so Gson maps just these fields into PushAction.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("targetId", jsonObject.optString("targetId"));
			jsonObj.put("targetType", jsonObject.optString("targetType"));
			if (!TextUtils.isEmpty(push_link))
				jsonObj.put("push_link", new JSONObject(push_link));

			Gson gson = new Gson();
			PushAction mPushActoin = gson.fromJson(jsonObj.toString(), PushAction.class);
			if (mPushActoin != null) {
				PushActionManager.getInstance().init(mPushActoin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
