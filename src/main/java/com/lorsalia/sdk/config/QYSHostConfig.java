/*
 * Keeps the SDK's server host and request-signing headers. The host is saved to preferences with a
 * trailing slash added, so relative endpoint paths can be appended to it. Builder.build stores the
 * host, secret, token and a fresh millisecond timestamp, signs them with MD5, and puts the
 * signature, token and timestamp into the singleton's shared header map. setQYSSealSDKHeader can
 * replace that map with a caller-supplied one.
 */
package com.lorsalia.sdk.config;

import android.content.Context;

import com.lorsalia.sdk.util.Md5;
import com.lorsalia.sdk.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;

public class QYSHostConfig {
    private static QYSHostConfig sInstance;
    private Map<String,String> mHeader;

    private QYSHostConfig() {
    }

    /**
     * Lazily creates the single instance, so every caller shares the same header map.
     */
    public static QYSHostConfig getInstance() {
        if (sInstance == null) {
            synchronized (QYSHostConfig.class) {
                if (sInstance == null) {
                    sInstance = new QYSHostConfig();
                }
            }
        }
        return sInstance;
    }

    public QYSHostConfig setQYSSealSDKHost(Context context, String sealHost) {
        // Turns "host" into "host/", so "host/" + "seal/apply/auth" joins correctly; a null host
        // is stored unchanged.
        if (sealHost != null && !sealHost.endsWith("/")) {
            sealHost = sealHost + "/";
        }
        PrefUtil.putHost(context, sealHost);
        return this;
    }

    public QYSHostConfig setQYSSealSDKHeader(Map<String,String> header){
        // A null or empty map is ignored, so the previous headers stay in place.
        if(header != null && !header.isEmpty()){
            this.mHeader = header;
        }
        return this;
    }

    public Map<String,String> getHeader(){
        // The map is created on first use and returned live, so puts by callers such as build
        // change the shared headers.
        if(mHeader == null){
            mHeader = new HashMap<>();
        }
        return mHeader;
    }

    public static class Builder{
        private Context mContext;
        private String host;
        private String secret;
        private String token;

        public Builder(Context context){
            mContext = context;
        }
        public Builder setHost(String host){
            this.host = host;
            return this;
        }
        public Builder setSecret(String secret){
            this.secret = secret;
            return this;
        }
        public Builder setToken(String token){
            this.token = token;
            return this;
        }
        public void build(){
            if (host != null && !host.endsWith("/")) {
                host = host + "/";
            }
            PrefUtil.putHost(mContext, host);
            PrefUtil.putSecret(mContext, secret);
            // The one timestamp value is stored, signed and sent as a header, so all three always
            // agree.
            long timestamp = System.currentTimeMillis();
            PrefUtil.putTimeStamp(mContext, String.valueOf(timestamp));
            PrefUtil.putAccessToken(mContext, token);
            try {
                // The signature input is plain concatenation: token "t", secret "s" and timestamp
                // 1000 hash "ts1000"; a null token or secret becomes the text "null".
                String signInfo = Md5.encodeByMd5(token + secret + timestamp);
                PrefUtil.putSignature(mContext, signInfo);
                Map<String,String> header = QYSHostConfig.getInstance().getHeader();
                header.put("x-qys-signature",signInfo);
                header.put("x-qys-accesstoken",token);
                header.put("x-qys-timestamp",String.valueOf(timestamp));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
