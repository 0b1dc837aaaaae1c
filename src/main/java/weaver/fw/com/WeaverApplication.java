package weaver.fw.com;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.talrilia.imkit.RongIM;
import com.tencent.mmkv.MMKV;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.PushManager;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SettingInfoUtil;

/**
 * 应用入口：保存全局配置（Config、服务器设置、置顶/免打扰信息）和当前服务器地址、用户
 */
public class WeaverApplication extends Application {

    public static WeaverApplication application;

    /**
     * 全局配置，保存在文件 config 中
     */
    public static Config config;

    public static SharedPreferences mPref;

    /**
     * 服务器 passport/getsetting 返回的设置，按服务器缓存
     */
    public static SettingInfo settingInfo;

    /**
     * 登录时加密账号密码所用的公钥
     */
    public static String login_public_key;

    public static String loginUUID;

    /**
     * 服务器下发的置顶会话信息
     */
    public static JSONObject top_info;

    /**
     * 服务器下发的免打扰会话信息
     */
    public static JSONObject undisturb_info;

    public static Map<String, String> ryMap = new HashMap<String, String>();

    /**
     * 消息、视频功能开关，保存在文件 configInfoData 中
     */
    public ConfigInfo configInfo;

    /**
     * 已启动（可见）的页面数，为0时应用在后台
     */
    private int startedActivities;

    private static final String KEY_SERVER_ADDRESS = "serverAddress";
    private static final String KEY_BASE_USER_ID = "baseUserId";
    private static final String KEY_CURRENT_USER_NAME = "currentUserName";

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        Object configObj = ObjectToFile.readObject(this, "config", null);
        config = configObj instanceof Config ? (Config) configObj : new Config();
        // 消息走 Openfire(XMPP) 时，会话界面等读的是 Constants.isOpenfireModule
        Constants.isOpenfireModule = config.isOpenfireModule;

        Object configInfoObj = ObjectToFile.readObject(this, "configInfoData", "");
        configInfo = configInfoObj instanceof ConfigInfo ? (ConfigInfo) configInfoObj : new ConfigInfo();

        Object settingObj = SettingInfoUtil.readObject(getServerAddress(), "SettingInfo");
        settingInfo = settingObj instanceof SettingInfo ? (SettingInfo) settingObj : new SettingInfo();

        // 消息已读状态等存在 MMKV 中，使用前须先初始化
        MMKV.initialize(this);
        RongIM.init(this);

        // 应用是否在前台告诉 PushManager：在后台时收到的消息才发通知，回到前台时清除通知
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (startedActivities++ == 0) {
                    PushManager.getInstance().setIsRunningInFront(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    PushManager.getInstance().setIsRunningInFront(false);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 当前服务器地址，以 /emp 结尾
     */
    public String getServerAddress() {
        return mPref.getString(KEY_SERVER_ADDRESS, "");
    }

    public void setServerAddress(String serverAddress) {
        mPref.edit().putString(KEY_SERVER_ADDRESS, serverAddress).commit();
        // 消息模块的服务地址随之更新：登录时缓存站点配置（会话扩展列表）已用到它
        com.talrilia.imkit.RongContext.getInstance().setCurrentServiceUrl(serverAddress);
    }

    public String getServerAdd() {
        return getServerAddress();
    }

    /**
     * 去掉结尾 /emp 的服务器地址
     */
    public String getServerAddressNoEmp() {
        return addressNoEmp(getServerAddress());
    }

    /**
     * 去掉结尾 /emp 的地址: only a trailing "/emp" goes, so "http://emp.example.com/emp" gives
     * "http://emp.example.com".
     */
    public static String addressNoEmp(String address) {
        if (address != null && address.endsWith("/emp")) {
            return address.substring(0, address.length() - "/emp".length());
        }
        return address;
    }

    public String getBaseUserId() {
        return mPref.getString(KEY_BASE_USER_ID, "");
    }

    public void setBaseUserId(String baseUserId) {
        mPref.edit().putString(KEY_BASE_USER_ID, baseUserId).commit();
    }

    public String getCurrentUserName() {
        return mPref.getString(KEY_CURRENT_USER_NAME, "");
    }

    public void setCurrentUserName(String currentUserName) {
        mPref.edit().putString(KEY_CURRENT_USER_NAME, currentUserName).commit();
    }

    /**
     * 服务器 config_info 中的消息、视频开关
     */
    public static class ConfigInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean enable_msg = true;

        public boolean enable_video;
    }
}
