/*
 * Feeds an OkHttp client the cookies that the app's web view already holds, so HTTP requests share
 * the web view's session. loadForRequest reads the cookie header string for the request URL from
 * one of two cookie stores, chosen by WebViewUtil's isUseTbsWebView flag: the com.tencent.smtt
 * CookieManager or android.webkit's. It then parses that string into Cookie objects. Cookies from
 * responses go into an instance list and a static field, but requests are built only from the web
 * view store.
 */
package com.zalmevel.platform.OkHttp;

import com.tencent.smtt.sdk.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import weaver.fw.com.util.WebViewUtil;

//加载webview 的cookie
public class WebviewShareCookie implements CookieJar {

    /**
     * Latest list handed to saveFromResponse, shared by every instance; null until the first
     * response arrives.
     */
    private static List<Cookie> cookies;
    private final List<Cookie> allCookies = new ArrayList<>();


    /**
     * Never returns null: before any response has been saved, callers get a new empty list.
     */
    public static List<Cookie>getCookies(){
        return cookies !=null ? cookies : new ArrayList<Cookie>() ;
    }

    public static void setCookies(List<Cookie> cookies){
        WebviewShareCookie.cookies = cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        // allCookies grows with every response, while the static field keeps only the latest
        // batch.
        allCookies.addAll(list);
        setCookies(list);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        try{
            String urlString = url.toString();
            String cookieStr = "";
            if (WebViewUtil.getInstance().isUseTbsWebView()) {
                cookieStr = CookieManager.getInstance().getCookie(urlString);
            } else {
                cookieStr = android.webkit.CookieManager.getInstance().getCookie(urlString);
            }

            if (null != cookieStr && !cookieStr.isEmpty()) {
                // A header such as "a=1; b=2; flag" splits into three pieces; "flag" has no '='
                // and is skipped, and only non-null results of Cookie.parse are kept.
                String[] split = cookieStr.split(";");
                List<Cookie> cookies = new ArrayList<>(split.length);
                for (int i1 = 0; i1 < split.length; i1++) {
                    String cookTemp = split[i1];
                    if (!cookTemp.contains("=")) {
                        continue;
                    }
                    Cookie cookie = Cookie.parse(url, cookTemp);
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
                return cookies;
            }
            return Collections.emptyList();
        }catch (Exception e ){
            e.printStackTrace();
            return Collections.emptyList();
        }
    }
}
