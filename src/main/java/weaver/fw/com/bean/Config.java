/*
 * Groups the app's feature switches, URLs and identifiers into one Serializable object whose
 * public fields are read and written directly, with no accessors or validation. A new Config
 * allocates its nested Contacts and MineInfo objects up front, while each field without an
 * initializer starts at Java's default of false, 0 or null.
 */
package weaver.fw.com.bean;

import com.zalmevel.platform.bean.Watermark;

import java.io.Serializable;

public class Config implements Serializable {

    /**
     * Fixed version id for Java serialization; altering it makes streams written with the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1922800662398783671L;

    public String app_zjjt_domain;

    public String app_zjjt_forumpage;

    public String app_zjjt_homepage;

    public boolean can_open_scheme;

    public String cid;

    public String custom_retrieve_page;

    public boolean enable_login_captcha;

    public boolean enable_msg;

    public boolean enable_multiLanguage;

    public boolean enable_register_captcha;

    public boolean enable_sms_captcha;

    public boolean enable_update_baseinfo;

    public boolean enable_update_password;

    public boolean face_pos_yaw;

    public String msg_file_allow_exts;

    public String msg_token;

    public String sysid;

    public String sysurl;

    public boolean update_check_android;

    public String zjjt_contact_item_url;

    public String zjjt_mine_item_sysid;

    public String zjjt_mine_item_url;

    /**
     * Serializing a Config writes this field too, so it succeeds only when the referenced object
     * is Serializable or the field is null.
     */
    public Watermark watermarkData;

    public String openWShare;

    /**
     * Allocated at construction so a fresh Config starts with a non-null contacts; the field is
     * public, so callers may still replace it.
     */
    public Contacts contacts = new Contacts();

    public boolean app_gesture_default;

    public boolean app_url_preload;

    /**
     * Initializers such as this true run only in the constructor; Java deserialization skips them,
     * so a stream lacking the field leaves it false.
     */
    public boolean isOpenfireModule = true;

    public boolean isShowWaterMark = false;

    public boolean hasWithDraw = true;

    public boolean enable_register = false;

    public boolean enable_retrieve = false;

    public int video_count_limit = 16;

    public boolean android_hide_external_open; //android是否隐藏外部打开按钮

    public boolean android_default_inner_open; //android是否默认内部打开

    public boolean app_call_btn_mode_open; //是否打开直接呼叫开关

    public boolean app_call_dial_disable; //呼叫拨号控制

    public boolean and_root_check = true; //根权限校验是否开启

    public boolean enable_mobile_contacts = true; //移动版通讯录

    public boolean enable_my_group = true; //我的群组

    public boolean enable_my_attend = true; //我的关注

    public boolean enable_org = true; //组织架构

    public boolean enable_my_dept = true; //我的部门

    public boolean enable_my_sub = true; //下级组织

    public boolean enable_comm_group = true; //公共群组

    public boolean enable_comm_contacts = true; //公共通讯录

    public MineInfo mineInfo = new MineInfo();

    public boolean face_biopsy = true; // 活体

    public boolean and_pre_update;  //Android预更新

    public boolean and_force_update = false;  //Android强制更新

    public boolean msg_no_copy = false; // 消息是否允许复制 默认允许

    public boolean forbid_virtual = false; // 禁止虚拟登录

    public boolean and_safe_tips; // android 安全提示

    public boolean and_no_screenshot = false; // android 禁止截屏
}
