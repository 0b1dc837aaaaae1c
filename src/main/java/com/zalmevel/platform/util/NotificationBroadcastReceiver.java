package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.WebViewActivity;
import com.talrilia.imkit.RongContext;
import com.talrilia.push.PushAction;
import com.talrilia.push.PushActionManager;

import org.json.JSONArray;

import weaver.fw.com.WelcomeActivity;

/**
 * 点击本地通知：
 * notification_clicked 打开通知带的网页(url)；
 * xmppmessagepush 打开通知对应的会话/应用（action为{targetId, targetType, push_link}）：
 * 应用已在运行时直接打开，否则先启动应用，登录检查通过后再打开。
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("notification_clicked".equals(action)) {
			String url = intent.getStringExtra("url");
			if (StringUtil.isEmpty(url)) {
				return;
			}
			Intent webIntent = new Intent(context, WebViewActivity.class);
			webIntent.putExtra("url", url);
			webIntent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
			webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(webIntent);
		} else if ("xmppmessagepush".equals(action)) {
			String actionJson = intent.getStringExtra("action");
			PushAction pushAction = null;
			try {
				// 推送服务带来的 pushMsg 是数组时取第一项（同 MessageReceiver.onEvent）
				if (actionJson != null && actionJson.trim().startsWith("[")) {
					actionJson = new JSONArray(actionJson).getJSONObject(0).toString();
				}
				pushAction = new Gson().fromJson(actionJson, PushAction.class);
			} catch (Exception e) {
				LogUtils.showErrorLog("NotificationBroadcastReceiver", "bad action " + actionJson);
			}
			if (pushAction != null) {
				PushActionManager.getInstance().init(pushAction);
			}
			Activity current = AppClose.getInstance().getCurrActivity();
			if (current != null && !current.isFinishing() && pushAction != null) {
				PushActionManager.getInstance().setFront(true);
				PushActionManager.getInstance().startPushAction(current);
			} else {
				Intent launch = new Intent(context, WelcomeActivity.class);
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
			}
		}
	}
}
