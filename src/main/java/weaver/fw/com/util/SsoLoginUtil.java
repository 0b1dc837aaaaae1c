package weaver.fw.com.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.util.ActivityUtil;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.LoginInfo;

/**
 * 单点登录：服务器设置了自定义登录页（login_info.custom_login_page）时用网页登录代替原生登录页；
 * 登录返回 errurl 时（需要绑定设备）打开该网页
 */
public class SsoLoginUtil {

    private static final String KEY_SSO_LOGIN = "isSsoLogin";

    /**
     * 当前服务器是否设置了自定义登录页
     */
    public static boolean isHasCustomLoginPage() {
        return !TextUtils.isEmpty(getCustomLoginPage());
    }

    private static String getCustomLoginPage() {
        if (WeaverApplication.settingInfo == null) {
            return null;
        }
        LoginInfo loginInfo = WeaverApplication.settingInfo.getLogin_info();
        return loginInfo == null ? null : loginInfo.getCustom_login_page();
    }

    /**
     * 打开自定义登录页
     */
    public static void goToSsoLogin(Context context) {
        String page = getCustomLoginPage();
        if (TextUtils.isEmpty(page)) {
            return;
        }
        String server = WeaverApplication.application.getServerAddress();
        String url = page.startsWith("http") ? page : WeaverApplication.application.getServerAddressNoEmp() + page;
        setSSoLogin(true);
        WebViewActivity.startActivity(context, server, url, "", false, true);
    }

    /**
     * 记录当前是否为单点登录
     */
    public static void setSSoLogin(boolean isSsoLogin) {
        WeaverApplication.mPref.edit().putBoolean(KEY_SSO_LOGIN, isSsoLogin).commit();
    }

    /**
     * 登录失败且返回了 errurl（设备需要绑定）时，在前台页面打开该地址。可在后台线程调用。
     */
    public static void toBindDevice(JSONObject json) {
        if (json == null) {
            return;
        }
        final String errurl = ActivityUtil.getDataFromJson(json, "errurl");
        if (TextUtils.isEmpty(errurl)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String server = WeaverApplication.application.getServerAddress();
                String url = errurl.startsWith("http") ? errurl : WeaverApplication.application.getServerAddressNoEmp() + errurl;
                Activity current = AppClose.getInstance().getCurrActivity();
                if (current != null) {
                    WebViewActivity.startActivity(current, server, url, "");
                } else {
                    Intent intent = new Intent(WeaverApplication.application, WebViewActivity.class);
                    intent.putExtra("server", server);
                    intent.putExtra("url", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WeaverApplication.application.startActivity(intent);
                }
            }
        });
    }
}
