package com.lorsalia.sdk.net.retrofit.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorsalia.sdk.config.QYSHostConfig;
import com.lorsalia.sdk.util.PrefUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the SDK's common headers to every request: the map held by QYSHostConfig (signature,
 * access token, timestamp and whatever the host app set). The three signing headers fall back to
 * the values stored by QYSHostConfig.Builder, so they survive a restart of the process.
 */
public class CommonHeaderInterceptor implements Interceptor {

    private static final String HEADER_SIGNATURE = "x-qys-signature";
    private static final String HEADER_ACCESS_TOKEN = "x-qys-accesstoken";
    private static final String HEADER_TIMESTAMP = "x-qys-timestamp";

    private Context mContext;

    public CommonHeaderInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        Map<String, String> header = QYSHostConfig.getInstance().getHeader();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        addStored(builder, header, HEADER_SIGNATURE, PrefUtil.getSignature(mContext));
        addStored(builder, header, HEADER_ACCESS_TOKEN, PrefUtil.getAccessToken(mContext));
        addStored(builder, header, HEADER_TIMESTAMP, PrefUtil.getTimeStamp(mContext));
        return chain.proceed(builder.build());
    }

    private void addStored(Request.Builder builder, Map<String, String> header, String name, String value) {
        if (!header.containsKey(name) && !TextUtils.isEmpty(value)) {
            builder.header(name, value);
        }
    }
}
