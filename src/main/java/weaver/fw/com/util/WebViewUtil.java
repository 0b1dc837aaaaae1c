package weaver.fw.com.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.zalmevel.platform.fragment.BaseViewPagerFragment;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.fragment.TbsWebViewFragment;
import weaver.fw.com.fragment.WebViewFragment;

/**
 * 应用内网页所用的内核：X5(TBS)内核或系统WebView
 */
public class WebViewUtil {

    /**
     * 浏览器设置中所选内核的偏好设置键：true 为 X5 内核（默认），false 为系统 WebView
     */
    public static final String TBS_CHOSEN = "useTbsWebView";

    private static WebViewUtil instance;

    private boolean useTbsWebView;

    public static synchronized WebViewUtil getInstance() {
        if (instance == null) {
            instance = new WebViewUtil();
        }
        return instance;
    }

    /**
     * X5 内核加载成功且浏览器设置中没有选系统 WebView 时用 X5 内核
     */
    public boolean isUseTbsWebView() {
        return useTbsWebView && WeaverApplication.mPref.getBoolean(TBS_CHOSEN, true);
    }

    /**
     * X5 内核初始化完成时设置：加载成功用 X5 内核，否则用系统 WebView
     */
    public void setUseTbsWebView(boolean useTbsWebView) {
        this.useTbsWebView = useTbsWebView;
    }

    /**
     * 新建一个显示网页的页面（当前所用内核），参数（url、title、server 等）由调用方用 setArguments 传入
     */
    public BaseViewPagerFragment getWebFragment() {
        if (isUseTbsWebView()) {
            return new TbsWebViewFragment();
        }
        return new WebViewFragment();
    }

    /**
     * 清除网页的 Cookie（当前所用内核）
     */
    public void clearWebViewCookie(Context context) {
        if (isUseTbsWebView()) {
            com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 清除网页缓存和本地存储（当前所用内核），须在主线程调用
     */
    public void clearWebViewCache(Context context) {
        if (isUseTbsWebView()) {
            com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(context);
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            com.tencent.smtt.sdk.WebStorage.getInstance().deleteAllData();
            return;
        }
        WebView webView = new WebView(context);
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
        WebStorage.getInstance().deleteAllData();
    }
}
