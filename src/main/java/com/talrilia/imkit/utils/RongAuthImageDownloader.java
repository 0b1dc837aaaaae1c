package com.talrilia.imkit.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.zalmevel.platform.OkHttp.WebviewShareCookie;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 图片下载器：请求时带上登录后服务器下发的、与图片地址相符的 Cookie，以便下载需要登录的图片
 */
public class RongAuthImageDownloader extends BaseImageDownloader {

    public RongAuthImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        HttpUrl httpUrl = HttpUrl.parse(url);
        StringBuilder header = new StringBuilder();
        for (Cookie cookie : WebviewShareCookie.getCookies()) {
            if (httpUrl != null && cookie.matches(httpUrl)) {
                if (header.length() > 0)
                    header.append("; ");
                header.append(cookie.name()).append('=').append(cookie.value());
            }
        }
        if (header.length() > 0) {
            connection.setRequestProperty("Cookie", header.toString());
        }
        return connection;
    }
}
