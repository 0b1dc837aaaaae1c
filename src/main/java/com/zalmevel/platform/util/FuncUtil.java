package com.zalmevel.platform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.talrilia.imkit.RongContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;

/**
 * 打开应用(H5)的工具：先向服务器换取应用的访问地址(/api/agent/client/link/msg)，再用WebViewActivity打开
 */
public class FuncUtil {

	/**
	 * 拼接 media/get 图标地址
	 */
	public static String initShowIconUrl(String mediaId, String emobile_url) {
		return PictureUrlUtil.initShowIconUrl(mediaId, emobile_url);
	}

	/**
	 * 打开应用
	 */
	public static void opemH5(Context context, String server, String corpid, String agentid, String logo, String title) {
		openAgent(context, server, corpid, agentid, logo, title, null, null);
	}

	/**
	 * 从聊天的扩展栏打开应用，targetId为当前会话
	 */
	public static void opemH5Extend(Context context, String server, String corpid, String agentid, String logo, String title,
			String targetId) {
		openAgent(context, server, corpid, agentid, logo, title, targetId, null);
	}

	/**
	 * 打开微搜索应用，keyword为搜索框里的文字
	 */
	public static void openMicroSearchH5(Context context, String corpid, String agentid, String title, String keyword) {
		openAgent(context, RongContext.getInstance().getCurrentServiceUrl(), corpid, agentid, "", title, null, keyword);
	}

	/**
	 * 打开聊天里分享来的内容（流程、文档、任务等）：用分享消息extra中的corpid、agentid和链接(callbackurl，没有时用shareurl)
	 * 向服务器换取访问地址后打开。flowType为 shareMy(收到的分享)/myShare(自己发出的分享)，与发送人senderId一起交给服务器
	 */
	public static void opemH5Msg(final String title, final Activity activity, final String server, final JSONObject extra,
			final String flowType, final String targetId, final String senderId, final String keyword) {
		final String linkurl = StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(extra, "callbackurl"))
				? ActivityUtil.getDataFromJson(extra, "callbackurl") : ActivityUtil.getDataFromJson(extra, "shareurl");
		final String corpid = ActivityUtil.getDataFromJson(extra, "corpid");
		final String agentid = ActivityUtil.getDataFromJson(extra, "agentid");
		EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "opening"), new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("em_client_type", "3");
				params.put("corpid", corpid);
				params.put("agentid", agentid);
				params.put("linkurl", linkurl);
				params.put("flowtype", flowType);
				params.put("sendid", senderId);
				if (StringUtil.isNotEmpty(keyword)) {
					params.put("keyword", keyword);
				}
				return OkHttpHelper.getInstance(activity).postJsonAndGetJson(server + "/api/agent/client/link/msg", params);
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				String errcode = ActivityUtil.getDataFromJson(result, "errcode");
				if (!"0".equals(errcode)) {
					String errmsg = ActivityUtil.getDataFromJson(result, "errmsg");
					ExceptionWorkAndToast.ExceptionToast(activity, new ServerMessageException(errmsg + ":" + errcode));
					return;
				}
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("server", server);
				intent.putExtra("url", ActivityUtil.getDataFromJson(result, "tourl"));
				intent.putExtra("title", title);
				intent.putExtra("corpid", corpid);
				intent.putExtra("agentid", agentid);
				intent.putExtra("targetId", targetId);
				JSONArray toheaders = ActivityUtil.getArrDataFromJson(result, "toheaders");
				if (toheaders != null && toheaders.length() > 0) {
					intent.putExtra("toheaders", toheaders.toString());
				}
				activity.startActivity(intent);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				ExceptionWorkAndToast.ExceptionToast(activity, e);
			}
		});
	}

	/**
	 * 打开服务器集成的页面(修改资料、修改密码、切换账号)：params中的url_type区分页面，
	 * 先向url换取页面地址(tourl)，再用WebViewActivity打开，标题为title
	 */
	public static void openModifyMessage(final Context context, final String url, final String title,
			final Map<String, Object> params) {
		EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "opening"), new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				return OkHttpHelper.getInstance(context).postJsonAndGetJson(url, params);
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				String errcode = ActivityUtil.getDataFromJson(result, "errcode");
				if (!"0".equals(errcode)) {
					String errmsg = ActivityUtil.getDataFromJson(result, "errmsg");
					ExceptionWorkAndToast.ExceptionToast(context, new ServerMessageException(errmsg + ":" + errcode));
					return;
				}
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
				intent.putExtra("url", ActivityUtil.getDataFromJson(result, "tourl"));
				intent.putExtra("title", title);
				JSONArray toheaders = ActivityUtil.getArrDataFromJson(result, "toheaders");
				if (toheaders != null && toheaders.length() > 0) {
					intent.putExtra("toheaders", toheaders.toString());
				}
				context.startActivity(intent);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				ExceptionWorkAndToast.ExceptionToast(context, e);
			}
		});
	}

	private static void openAgent(final Context context, final String server, final String corpid, final String agentid,
			final String logo, final String title, final String targetId, final String keyword) {
		EMobileTask.doAsync(context, null, LanguageUtil.getText(context, "opening"), new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("em_client_type", "3");
				params.put("corpid", corpid);
				params.put("agentid", agentid);
				if (keyword != null) {
					params.put("keyword", keyword);
				}
				return OkHttpHelper.getInstance(context).postJsonAndGetJson(server + "/api/agent/client/link/msg", params);
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				String errcode = ActivityUtil.getDataFromJson(result, "errcode");
				if (!"0".equals(errcode)) {
					String errmsg = ActivityUtil.getDataFromJson(result, "errmsg");
					ExceptionWorkAndToast.ExceptionToast(context, new ServerMessageException(errmsg + ":" + errcode));
					return;
				}
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("server", server);
				intent.putExtra("url", ActivityUtil.getDataFromJson(result, "tourl"));
				intent.putExtra("title", title);
				intent.putExtra("logo", logo);
				intent.putExtra("corpid", corpid);
				intent.putExtra("agentid", agentid);
				if (targetId != null) {
					intent.putExtra("targetId", targetId);
				}
				JSONArray toheaders = ActivityUtil.getArrDataFromJson(result, "toheaders");
				if (toheaders != null && toheaders.length() > 0) {
					intent.putExtra("toheaders", toheaders.toString());
				}
				context.startActivity(intent);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception e) {
				ExceptionWorkAndToast.ExceptionToast(context, e);
			}
		});
	}
}
