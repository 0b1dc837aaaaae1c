/*
 * Shared codes and process-wide state. The final String codes identify modules, work-center
 * categories, navigation tabs and workbench types. The same string recurs across groups, for
 * example "-4" and "3", so a code only has meaning together with its group. The static fields
 * without final are defaults that any code in the process can overwrite. Every reader then sees
 * the new value.
 */
package com.zalmevel.platform.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class Constants {

    /**
     * 发送方式：0 群发，1 单发
     */
    public final static int SEND_GROUP = 0;
    /**
     * Stored as int, unlike the other codes here, which are Strings and must be compared with
     * equals.
     */
    public final static int SEND_SINGLE = 1;

    /**
     * 常量 手机端设置模块
     */

    // 待办
    public static final String MOBILE_CONFIG_MODULE_TODOLIST = "1";
    // 新闻
    public static final String MOBILE_CONFIG_MODULE_NEWS = "2";
    // 公告
    public static final String MOBILE_CONFIG_MODULE_NOTICE = "3";
    // 日程
    public static final String MOBILE_CONFIG_MODULE_SCHEDULE = "4";
    // 会议
    public static final String MOBILE_CONFIG_MODULE_MEETING = "5";
    // 通讯录
    public static final String MOBILE_CONFIG_MODULE_ADDRESSBOOK = "6";
    // 已办
    public static final String MOBILE_CONFIG_MODULE_PROCESSEDWORKFLOW = "7";
    // 已办待办
    public static final String MOBILE_CONFIG_MODULE_HANDLEDWORKFLOW = "8";

    // 我的请求
    public static final String MOBILE_CONFIG_MODULE_MYREQUEST = "9";
    // 抄送请求
    public static final String MOBILE_CONFIG_MODULE_CCWORKFLOW = "10";
    // 微博
    public static final String MOBILE_CONFIG_MODULE_BLOG = "11";
    // 微信
    public static final String MOBILE_CONFIG_MODULE_WEIXIN = "12";
    // 邮件
    public static final String MOBILE_CONFIG_MODULE_EMAIL = "13";

    // 协作
    public static final String MOBILE_CONFIG_COMPONET_XIEZUO = "14";
    // 客户
    public static final String MOBILE_CONFIG_COMPONET_KEHU = "15";
    // 微搜
    public static final String MOBILE_CONFIG_COMPONET_WEISOU = "16";
    // 微签
    public static final String MOBILE_CONFIG_MODULE_SIGN = "17";

    /**
     * Same value as NAV_FUNC_MINE, so these two must not be tested against the same code.
     */
    public static final String MOBILE_CONFIG_MODULE_SIGNIN = "-4";


    /**
     * The negative module codes -8080, -319, -1006, -1004 and -1005 are separate from the positive
     * run 1–17.
     */
    public static final String MOBILE_CONFIG_SAO_SAO = "-8080";

    //项目
    public static final String MOBILE_CONFIG_MODULE_xiangmu = "-319";
    //信息
    public static final String MOBILE_CONFIG_MODULE_BROADCASE = "-1006";

    //督办
    public static final String MOBILE_CONFIG_MODULE_DUBAN = "-1004";

    //监控
    public static final String MOBILE_CONFIG_MODULE_JIANKONG = "-1005";

    /**
     * 工作中心
     */
    // 待办事宜
    public static final String WORK_CENTER_FLOW_CATEGORY = "1";
    /**
     * Categories run from "1" to "10" as text, so "10" is a distinct string and is never numeric
     * 10.
     */
    public static final String WORK_CENTER_SCHEDULE_CATEGORY = "2";
    public static final String WORK_CENTER_MEETING_CATEGORY = "3";
    public static final String WORK_CENTER_EMAIL_CATEGORY = "4";
    public static final String WORK_CENTER_CHAT_HELP_CATEGORY = "5";
    public static final String PUBLIC_NOTICE_LIST_CATEGORY = "6";
    public static final String WORK_CENTER_GENERAL_CATEGORY = "7";
    public static final String WORK_CENTER_DOC_CATEGORY = "8";
    public static final String WORK_CENTER_SYSTEM_NOTICE_CATEGORY = "9";
    public static final String WORK_CENTER_SYSTEM_NOTICE_CATEGORY_NEW = "10";
    // 云易信
    public static final String WORK_CENTER_YU_YIN = "-1001";
    // 擂台
    public static final String WORK_CENTER_DING_BANG = "-1002";
    //考勤
    public static final String WORK_CENTER_KAOQIN = "-1003";
    //任务
    public static final String WORK_CENTER_RENWU = "-128";

    /**
     * The negative codes name the fixed tabs listed below; the positive ones ("1" to "3") name
     * app, portal and custom link.
     */
    public static final String NAV_FUNC_MENSSAGE = "-1";
    // 通信录
    public static final String NAV_FUNC_CONTACT = "-2";
    // 工作台
    public static final String NAV_FUNC_BENCH = "-3";
    // 我的
    public static final String NAV_FUNC_MINE = "-4";
    // 应用
    public static final String NAV_FUNC_APP = "1";
    public static final String NAV_FUNC_PORTAL = "2";

    /**
     * Same value as WORKBENCH_TYPE_COSTOM_LINK, but the two belong to different groups.
     */
    public static final String NAV_FUNC_CUSTOM_LINK = "3";


    /**
     * Workbench types "1" to "4" form their own group, separate from the NAV_FUNC codes.
     */
    public static final String WORKBENCH_TYPE_DEFULT_PORTAL = "1";
    public static final String WORKBENCH_TYPE_DESIGNATED_PORTAL = "2";
    public static final String WORKBENCH_TYPE_COSTOM_LINK = "3";
    public static final String WORKBENCH_TYPE_APP = "4";


    /**
     * Three choices for how a target opens: default window, new window or default browser.
     */
    public static final String NAV_FUNC_SETTING2_DEFAULT_WINDOW = "1";
    public static final String NAV_FUNC_SETTING2_NEW_WINDOW = "2";
    public static final String NAV_FUNC_SETTING2_DEFAULT_BROWSER = "3";

    /**
     * 在线状态类
     */
    public static class onlineStatusType {
        /**
         * These ints have no final, so an assignment anywhere changes the status value for every
         * reader.
         */
        public static int PC_ONLINE = 1;
        public static int OFFLINE = 2;
        public static int BUSY = 3;
        public static int AWAY = 4;
        public static int MOBILE_ONLINE = 5;

    }


    /**
     * The flags and strings below that have no initializer start as false, 0 or null.
     */
    public static boolean can_unite_forward = false;
    public static int unite_count;
    public static boolean can_shake;
    public static boolean msg_thumbnail_mode;
    public static boolean create_group;
    public static boolean create_chat;
    public static String group_limit;
    public static boolean ding_chat;
    public static boolean msg_favorite;
    public static String revoke_limit;
    public static boolean msgVoiceFileMode = false;
    public static boolean del_msg;
    public static boolean has_phrase;
    public static boolean group_share;
    public static boolean private_chat;
    public static boolean group_tag;
    public static String ding_func;
    public static boolean group_chat_disabled;
    public static String input_search_corpid;
    public static String input_search_agentid;
    public static String see_history;
    /**
     * Unlike group_limit, revoke_limit and the other uninitialized Strings above, these start as
     * empty strings rather than null.
     */
    public static String officeEditMode = "";
    public static String docProtectedPassword = "";
    public static String editModeIsRevision = "0";
    public static String and_pdf_secret = "";
    public static String and_pdf_sign_type = "";
    public static String iappCopyRight = "";
    //消息红包开关
    public static String enableRedPacket;
    //开启消息红包token
    public static String redPacketToken;
    /**
     * enableRedPacket and redPacketToken above have no initializer and stay null until assigned.
     */
    public static boolean read_state;
    public static boolean app_encrypt = false;
    /**
     * Server address, session key and server version stay empty until assigned.
     */
    public static String serverAdd = "";
    public static String sessionKey = "";
    public static String serverVersion = "";
    public static String sensitive_word_content;
    /**
     * Sensitive-word handling starts with dealtype 0 and filtering off.
     */
    public static int sensitive_word_dealtype = 0;
    public static boolean sensitive_word_filter = false;
    public static boolean online_state;
    /**
     * Both messageTypes and emojiData are null until assigned, so callers must check for null
     * before using them.
     */
    public static List<Map<String, String>> messageTypes;
    public static String wps_secret = "";
    public static String headpic = "";
    public static JSONArray emojiData;
    /**
     * Defaults to false, while Config.isOpenfireModule defaults to true; the two fields are
     * independent.
     */
    public static boolean isOpenfireModule;
    /**
     * A fresh Config with its own defaults; replacing this reference changes what every reader
     * sees.
     */
    public static Config config = new Config();
    /**
     * One shared map that starts empty.
     */
    public static Map<String, String> ryMap = new HashMap<String, String>();
    /**
     * user and pass start as empty strings.
     */
    public static String user = "";
    public static String pass = "";
    public static boolean setGroupIcon = false;
    public static boolean changeGroupAdmin = false;
    public static boolean hasNetWork = false;
    public static boolean hasCustomMoudel = false;
    public static boolean pushShouldShowInPushBar = false;
    public static boolean hasPCLoginStatus = false;//是否获取了电脑在线信息


    /**
     * Search is on by default, with search_type "1" and all four search scopes enabled.
     */
    public static boolean enable_search = true;
    public static String search_type = "1";
    public static boolean search_contact = true;
    public static boolean search_group = true;
    public static boolean detail_search_group = true;
    public static boolean detail_search_message = true;


    /**
     * Being static, the flag keeps its value across screens until it is reset.
     */
    public static boolean isFromWebView = false;// 是否来自网页
    /**
     * Zero until some code assigns the measured height.
     */
    public static int TopBarHeight = 0;

}
