package com.zalmevel.platform.sqlite;

import com.zalmevel.platform.util.StringUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 在EM库里查人员信息：HrmAllUser（所有人：userId, user_type, user_name, user_avatar(JSON)…）、
 * HR_RESOURCE（通讯录：baseUserId/userId, telephone…）
 */
public class SQLTransaction {
	private static SQLTransaction instance;

	public static synchronized SQLTransaction getInstance() {
		if (instance == null) {
			instance = new SQLTransaction();
		}
		return instance;
	}

	private Map<String, String> first(String sql, String... args) {
		ArrayList<Map<String, String>> list = EM_DBHelper.getEMDBHelper().queryBySql(sql, args);
		return list.isEmpty() ? new HashMap<String, String>() : list.get(0);
	}

	/**
	 * 人员名称，查不到时为null
	 */
	public String queryNameByID(String userId) {
		return first("select user_name from HrmAllUser where userId=?", userId).get("user_name");
	}

	/**
	 * 人员的全部信息，查不到时为null（名片消息等以null判断本地没有此人）
	 */
	public Map<String, String> queryUserInfoByID(String userId) {
		Map<String, String> user = first("select * from HrmAllUser where userId=?", userId);
		return user.isEmpty() ? null : user;
	}

	/**
	 * 人员类型和扩展信息（user_type, extra1）
	 */
	public Map<String, String> queryUserTypeAndUrl(String userId) {
		return first("select user_type, extra1 from HrmAllUser where userId=?", userId);
	}

	/**
	 * 头像的media_id（user_avatar里的media_id），没有时为null
	 */
	public String queryFaceUrlByID(String userId) {
		String avatar = first("select user_avatar from HrmAllUser where userId=?", userId).get("user_avatar");
		if (StringUtil.isEmpty(avatar)) {
			return null;
		}
		try {
			String mediaId = new JSONObject(avatar).optString("media_id");
			return StringUtil.isEmpty(mediaId) || "null".equals(mediaId) ? null : mediaId;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 通讯录里的电话（telephone），查不到时为空Map
	 */
	public Map<String, String> queryTelephoneById(String userId) {
		return first("select telephone from HR_RESOURCE where baseUserId=? or userId=? limit 1", userId, userId);
	}
}
