package weaver.fw.com.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.utils.HrmManager;

import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;

/**
 * 本地人员数据（当前账号的 EM 库）：
 * HrmAllUser 所有人员、HrmResourceRecent 最近联系人、HR_RESOURCE 组织架构缓存
 */
public class HrmUtil {

    private static HrmUtil instance;

    public static synchronized HrmUtil getInstance() {
        if (instance == null) {
            instance = new HrmUtil();
        }
        return instance;
    }

    private static String nullToEmpty(String value) {
        return value == null || "null".equals(value) ? "" : value;
    }

    /**
     * 全部人员是否需要重新同步（清空数据后、从未同步过时为 true）
     */
    private static String getSyncKey() {
        return ActivityUtil.getKeyWithServerAndUser("first_SyncHrm");
    }

    // ------------------------------------------------------------------ 最近联系人

    /**
     * 把联系过的人放到最近联系人的最前面，并通知通讯录页刷新最近联系人
     */
    public void insertIntoRecent(Node node) {
        if (node == null || TextUtils.isEmpty(node.id)) {
            return;
        }
        EM_DBHelper helper = EM_DBHelper.getEMDBHelper();
        helper.delete("HrmResourceRecent", "id=?", node.id);
        Map<String, String> row = new HashMap<String, String>();
        row.put("corpid", nullToEmpty(node.corpid));
        row.put("id", node.id);
        row.put("total_count", nullToEmpty(node.total_count));
        row.put("parentId", nullToEmpty(node.parentId));
        row.put("name", nullToEmpty(node.name));
        row.put("deptId", nullToEmpty(node.deptId));
        row.put("isPerson", "1");
        row.put("position", nullToEmpty(node.position));
        row.put("show_color", nullToEmpty(node.show_color));
        row.put("show_name", nullToEmpty(node.show_name));
        row.put("imageurl", nullToEmpty(node.media_id));
        row.put("extral", nullToEmpty(node.main_base_user_id));
        row.put("extra2", nullToEmpty(node.main_base_user_name));
        if (node instanceof PersonNode) {
            PersonNode person = (PersonNode) node;
            row.put("baseUserId", nullToEmpty(person.userId));
            row.put("tenantId", nullToEmpty(person.tenantId));
            row.put("userId", nullToEmpty(person.userId));
            row.put("baseUserName", TextUtils.isEmpty(person.baseUserName) ? nullToEmpty(node.name) : person.baseUserName);
            row.put("englishName", nullToEmpty(person.englishName));
            row.put("telephone", nullToEmpty(person.telephone));
        } else {
            row.put("baseUserName", nullToEmpty(node.name));
        }
        // 只带了id的人员（如“我的同事”列表），名字和头像从本地全部人员中补上
        if (TextUtils.isEmpty(row.get("name"))) {
            ArrayList<Map<String, String>> users = helper.queryBySql("select user_name, user_avatar from HrmAllUser where userId=?", node.id);
            if (!users.isEmpty()) {
                row.put("name", nullToEmpty(users.get(0).get("user_name")));
                row.put("baseUserName", row.get("name"));
                try {
                    JSONObject avatar = new JSONObject(users.get(0).get("user_avatar"));
                    row.put("imageurl", nullToEmpty(ActivityUtil.getDataFromJson(avatar, "media_id")));
                    row.put("show_name", ActivityUtil.getDataFromJson(avatar, "show_name"));
                    row.put("show_color", ActivityUtil.getDataFromJson(avatar, "show_color"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        helper.insert("HrmResourceRecent", row);
        WeaverApplication.mPref.edit().putBoolean("updateRecentData", true).commit();
    }

    /**
     * 最近联系人，最近的在前，每人一行（Tenantlist.type 为 1，人员在 personNode 中）。
     * 选人模式下已选的人标为选中。
     */
    public List<Tenantlist> getRecentHrmData(boolean isSelectedMode) {
        List<Tenantlist> result = new ArrayList<Tenantlist>();
        ArrayList<Map<String, String>> rows = EM_DBHelper.getEMDBHelper().queryBySql("select * from HrmResourceRecent order by recoderId desc");
        Map<String, Node> selected = isSelectedMode ? HrmManager.getManager().getData() : null;
        for (Map<String, String> row : rows) {
            PersonNode node = new PersonNode();
            node.id = row.get("id");
            node.corpid = row.get("corpid");
            node.name = row.get("name");
            node.parentId = row.get("parentId");
            node.deptId = row.get("deptId");
            node.position = row.get("position");
            node.show_color = row.get("show_color");
            node.show_name = row.get("show_name");
            node.media_id = row.get("imageurl");
            node.main_base_user_id = row.get("extral");
            node.main_base_user_name = row.get("extra2");
            node.userId = row.get("userId");
            node.baseUserName = row.get("baseUserName");
            node.tenantId = row.get("tenantId");
            node.englishName = row.get("englishName");
            node.telephone = row.get("telephone");
            node.isLeaf = true;
            if (selected != null && selected.containsKey(node.id)) {
                node.isChecked = true;
                node.forbidCancle = selected.get(node.id).forbidCancle;
            }
            Tenantlist tenant = new Tenantlist();
            tenant.type = 1;
            tenant.personNode = node;
            result.add(tenant);
        }
        return result;
    }

    // ------------------------------------------------------------------ 所有人员

    /**
     * 把服务器返回的人员（userlist）写入 HrmAllUser，已有的先删除
     */
    public void insertBaseAllUserData(JSONObject json) {
        JSONArray userList = ActivityUtil.getArrDataFromJson(json, "userlist");
        for (int i = 0; i < userList.length(); i++) {
            JSONObject user = userList.optJSONObject(i);
            if (user == null) {
                continue;
            }
            String userId = ActivityUtil.getDataFromJson(user, "id");
            if (TextUtils.isEmpty(userId)) {
                userId = ActivityUtil.getDataFromJson(user, "base_user_id");
            }
            if (TextUtils.isEmpty(userId)) {
                continue;
            }
            String userName = ActivityUtil.getDataFromJson(user, "base_user_name");
            if (TextUtils.isEmpty(userName)) {
                userName = ActivityUtil.getDataFromJson(user, "name");
            }
            Map<String, String> row = new HashMap<String, String>();
            row.put("userId", userId);
            row.put("user_type", ActivityUtil.getDataFromJson(user, "user_type"));
            row.put("user_name", userName);
            row.put("simple_pinyin_name", ActivityUtil.getDataFromJson(user, "name_simple_pingyin"));
            row.put("full_pinyin_name", ActivityUtil.getDataFromJson(user, "name_full_pingyin"));
            row.put("user_avatar", ActivityUtil.getDataFromJson(user, "avatar"));
            row.put("gender", ActivityUtil.getDataFromJson(user, "gender"));
            row.put("status", ActivityUtil.getDataFromJson(user, "status"));
            row.put("work_cond_txt", ActivityUtil.getDataFromJson(user, "work_cond_txt"));
            row.put("work_cond_icon", ActivityUtil.getDataFromJson(user, "work_cond_icon"));
            String dialogUrl = ActivityUtil.getDataFromJson(user, "dialog_url");
            if ("2".equals(row.get("user_type")) && !TextUtils.isEmpty(dialogUrl)) {
                try {
                    JSONObject extra1 = new JSONObject();
                    extra1.put("dialog_url", dialogUrl);
                    extra1.put("agentid", ActivityUtil.getDataFromJson(user, "agentid"));
                    extra1.put("tenant_corpid", ActivityUtil.getDataFromJson(ActivityUtil.getJSONFromJson(user, "tenant_info"), "tenant_corpid"));
                    row.put("extra1", extra1.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            EM_DBHelper.getEMDBHelper().delete("HrmAllUser", "userId=?", userId);
            EM_DBHelper.getEMDBHelper().insert("HrmAllUser", row);
        }
    }

    /**
     * 用全部人员列表（/api/baseuser/simplelist 的返回）替换 HrmAllUser，之后 getHrAllUserData 才读本地数据
     *
     * @param version 人员列表的版本，为空时不记录
     */
    public void syncAllUser2DB(Context context, String version, JSONObject json) {
        if (!"0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
            return;
        }
        SQLiteDatabase database = EM_DBHelper.getEMDBHelper().getSQLDatabase();
        database.beginTransaction();
        try {
            database.execSQL("delete from HrmAllUser");
            insertBaseAllUserData(json);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        WeaverApplication.mPref.edit().putBoolean(getSyncKey(), false).commit();
        if (!TextUtils.isEmpty(version)) {
            WeaverApplication.mPref.edit().putString(ActivityUtil.getKeyWithServerAndUser("HrmAllUser_version"), version).commit();
        }
    }

    /**
     * 本地的全部人员（普通用户，user_type 为 1）。还没同步过全部人员时返回空列表。
     */
    public List<PersonNode> getHrAllUserData() {
        List<PersonNode> result = new ArrayList<PersonNode>();
        if (WeaverApplication.mPref.getBoolean(getSyncKey(), true)) {
            return result;
        }
        ArrayList<Map<String, String>> rows = EM_DBHelper.getEMDBHelper().queryBySql("select * from HrmAllUser where user_type='1' order by recoderId");
        for (Map<String, String> row : rows) {
            PersonNode node = new PersonNode();
            node.userId = row.get("userId");
            node.id = row.get("userId");
            node.name = row.get("user_name");
            node.baseUserName = row.get("user_name");
            node.simplePinYinName = row.get("simple_pinyin_name");
            node.avatar = row.get("user_avatar");
            node.isLeaf = true;
            String avatar = row.get("user_avatar");
            if (!TextUtils.isEmpty(avatar)) {
                try {
                    JSONObject avatarJson = new JSONObject(avatar);
                    node.media_id = ActivityUtil.getDataFromJson(avatarJson, "media_id");
                    node.show_color = ActivityUtil.getDataFromJson(avatarJson, "show_color");
                    node.show_name = ActivityUtil.getDataFromJson(avatarJson, "show_name");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.add(node);
        }
        return result;
    }

    // ------------------------------------------------------------------ 组织架构缓存

    /**
     * 把某个部门的下级（/api/department/client/child 的返回：userlist 人员、department 部门）写入 HR_RESOURCE，
     * 先删除该部门原有的下级
     *
     * @param parentId 部门id，顶层为 "0"
     * @param isMine   是否为“我的部门”范围（与整个组织分开保存）
     */
    public static void saveDateToDabaBase(String parentId, String corpid, JSONObject json, boolean isMine) {
        if (!"0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
            return;
        }
        String scope = isMine ? "1" : "0";
        EM_DBHelper helper = EM_DBHelper.getEMDBHelper();
        helper.delete("HR_RESOURCE", "parentId=? and corpid=? and extra2=?", parentId, corpid, scope);
        int order = 0;
        JSONArray users = ActivityUtil.getArrDataFromJson(json, "userlist");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user == null) {
                continue;
            }
            Map<String, String> row = new HashMap<String, String>();
            row.put("corpid", corpid);
            row.put("id", ActivityUtil.getDataFromJson(user, "base_user_id"));
            row.put("parentId", parentId);
            row.put("name", ActivityUtil.getDataFromJson(user, "base_user_name"));
            row.put("isPerson", "1");
            row.put("baseUserId", ActivityUtil.getDataFromJson(user, "base_user_id"));
            row.put("userId", ActivityUtil.getDataFromJson(user, "base_user_id"));
            row.put("baseUserName", ActivityUtil.getDataFromJson(user, "base_user_name"));
            row.put("position", ActivityUtil.getDataFromJson(user, "position"));
            JSONObject avatar = ActivityUtil.getJSONFromJson(user, "avatar");
            row.put("imageurl", nullToEmpty(ActivityUtil.getDataFromJson(avatar, "media_id")));
            row.put("show_color", ActivityUtil.getDataFromJson(avatar, "show_color"));
            row.put("show_name", ActivityUtil.getDataFromJson(avatar, "show_name"));
            row.put("englishName", ActivityUtil.getDataFromJson(user, "english_name"));
            row.put("telephone", ActivityUtil.getDataFromJson(user, "telephone"));
            row.put("extral", ActivityUtil.getDataFromJson(user, "main_base_user_id") + "|" + ActivityUtil.getDataFromJson(user, "main_base_user_name"));
            row.put("extra2", scope);
            row.put("showorder", String.valueOf(order++));
            helper.insert("HR_RESOURCE", row);
        }
        JSONArray departments = ActivityUtil.getArrDataFromJson(json, "department");
        for (int i = 0; i < departments.length(); i++) {
            JSONObject department = departments.optJSONObject(i);
            if (department == null) {
                continue;
            }
            Map<String, String> row = new HashMap<String, String>();
            row.put("corpid", corpid);
            row.put("id", ActivityUtil.getDataFromJson(department, "id"));
            row.put("deptId", ActivityUtil.getDataFromJson(department, "id"));
            row.put("total_count", ActivityUtil.getDataFromJson(department, "total_count"));
            row.put("parentId", parentId);
            row.put("name", ActivityUtil.getDataFromJson(department, "name"));
            row.put("isPerson", "0");
            row.put("extra3", ActivityUtil.getDataFromJson(department, "inline_count"));
            row.put("extra2", scope);
            row.put("showorder", String.valueOf(order++));
            helper.insert("HR_RESOURCE", row);
        }
    }

    /**
     * 本地缓存中某个部门的下级：人员在前，部门在后。没有缓存时返回空列表。
     *
     * @param isMine 是否为“我的部门”范围
     */
    public List<Node> getHrmData(Node parent, String corpid, boolean isMine, boolean isSelectedMode) {
        List<Node> result = new ArrayList<Node>();
        if (parent == null) {
            return result;
        }
        String scope = isMine ? "1" : "0";
        ArrayList<Map<String, String>> rows = EM_DBHelper.getEMDBHelper().queryBySql("select * from HR_RESOURCE where parentId=? and corpid=?"
                + " and extra2=? order by isPerson desc, showorder", parent.id, corpid, scope);
        Map<String, Node> selected = isSelectedMode ? HrmManager.getManager().getData() : null;
        for (Map<String, String> row : rows) {
            Node node;
            if ("1".equals(row.get("isPerson"))) {
                PersonNode person = new PersonNode();
                person.userId = row.get("userId");
                person.baseUserName = row.get("baseUserName");
                person.englishName = row.get("englishName");
                person.telephone = row.get("telephone");
                person.position = row.get("position");
                person.media_id = row.get("imageurl");
                person.show_color = row.get("show_color");
                person.show_name = row.get("show_name");
                String extral = row.get("extral");
                if (!TextUtils.isEmpty(extral) && extral.contains("|")) {
                    person.main_base_user_id = extral.substring(0, extral.indexOf('|'));
                    person.main_base_user_name = extral.substring(extral.indexOf('|') + 1);
                }
                person.isLeaf = true;
                node = person;
            } else {
                node = new Node();
                node.deptId = row.get("deptId");
                node.total_count = row.get("total_count");
                try {
                    node.inline_count = Integer.parseInt(row.get("extra3"));
                } catch (Exception e) {
                    node.inline_count = 0;
                }
                node.isLeaf = false;
            }
            node.id = row.get("id");
            node.name = row.get("name");
            node.corpid = row.get("corpid");
            node.parentId = parent.id;
            node.parent = parent;
            if (selected != null && selected.containsKey(node.id)) {
                node.isChecked = true;
            }
            result.add(node);
        }
        return result;
    }
}
