package weaver.fw.com.util;

import weaver.fw.com.TopVPNLoginActivity;
import weaver.fw.com.WeaverApplication;

/**
 * 天融信 VPN 的状态。本工程不含该 VPN 客户端，VPN 从不处于运行状态，也不弹出登录、退出对话框；
 * 是否选用该 VPN 的设置仍按偏好设置读取。
 */
public class TopVPNHelper {

    /**
     * 是否选用了该 VPN
     */
    public static boolean isTopVPN() {
        return WeaverApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false);
    }

    /**
     * VPN 是否在运行且已登录
     */
    public static boolean topVpnIsRunningAndLogined() {
        return false;
    }

    /**
     * VPN 是否已连接
     */
    public boolean getVPNStatus() {
        return false;
    }

    public void dismissLoginDialog() {
    }

    public void dismissLogoutDialog() {
    }
}
