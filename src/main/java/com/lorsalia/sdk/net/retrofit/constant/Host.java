/*
 * Resolves the request host: the host saved in preferences, or QYS_HOST when the saved value is
 * null or empty.
 */
package com.lorsalia.sdk.net.retrofit.constant;

import android.content.Context;
import android.text.TextUtils;

import com.lorsalia.sdk.util.PrefUtil;

public class Host {

    public static final String QYS_HOST = "https://www.qiyuesuo.com/";

    public static String get(Context context) {
        String host = PrefUtil.getHost(context);
        if (TextUtils.isEmpty(host))
            return QYS_HOST;
        else
            return host;
    }


}
