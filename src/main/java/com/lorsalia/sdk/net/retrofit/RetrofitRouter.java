/*
 * Implements the seal-use calls over Retrofit and OkHttp. The constructor builds one client with
 * 30-second timeouts and two interceptors, and a Retrofit service that returns raw String bodies.
 * Each method builds a full URL from the saved or default host plus an endpoint path, and calls
 * the service. It parses the String into a Body with JsonFunction, runs the request on the io
 * scheduler and delivers the result on the Android main thread.
 */
package com.lorsalia.sdk.net.retrofit;

import android.content.Context;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.lorsalia.sdk.net.Router;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.retrofit.api.ICoreServiceApi;
import com.lorsalia.sdk.net.retrofit.constant.Api;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.constant.Host;
import com.lorsalia.sdk.net.retrofit.util.CommonHeaderInterceptor;
import com.lorsalia.sdk.net.retrofit.util.JsonFunction;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;
import com.lorsalia.sdk.net.retrofit.util.TimeoutInterceptor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitRouter extends Router {

    /**
     * 30*1000 ms = 30 s, used for the connect, write and read timeouts alike.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 30*1000;
    public static final int DEFAULT_READ_TIMEOUT = 30*1000;
    public static final int DEFAULT_WRITE_TIMEOUT = 30*1000;
    public static final MediaType JSON =
            MediaType.parse("application/json; charset=utf-8");
    private Retrofit mRetrofit;
    private Context mContext;
    private ICoreServiceApi mCoreServiceApi;

    public RetrofitRouter(Context context) {
        mContext = context;

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new TimeoutInterceptor())
                .addInterceptor(new CommonHeaderInterceptor(context))
                .build();

        mRetrofit = new Retrofit.Builder()
                .baseUrl(Host.QYS_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        mCoreServiceApi = mRetrofit.create(ICoreServiceApi.class);

    }

    @Override
    public Observable<Body> sendSealUseLog(String sealAuthId, int leftCount) {
        // Host.get gives the saved host, or the default when none is saved, so this gives
        // "<host>seal/apply/use/logs".
        String url = Host.get(mContext) + Api.SEAL_APPLY_USE_LOG;
        Log.d("url", url);
        // The anonymous TypeToken subclass captures the target type for JsonFunction to parse
        // into.
        Type type = new TypeToken<Body>() {}.getType();
        // The value passed here as leftCount goes out as the form field "leftCount".
        return mCoreServiceApi.sendSealUseLog(url, sealAuthId, leftCount)
                .map(new JsonFunction<>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Body<SealAuthResponse>> getSealUseAuth(String businessId,
                                                             String deviceNo,
                                                             String account,
                                                             String sealId) {
        String url = Host.get(mContext) + Api.SEAL_APPLY_AUTH;
        Log.d("url", url);
        // The anonymous subclass keeps the generic argument, so the payload is parsed as
        // SealAuthResponse rather than an untyped object.
        Type type = new TypeToken<Body<SealAuthResponse>>() {}.getType();
        // Sent as a GET with businessId, deviceNo, account and sealId as query parameters.
        return mCoreServiceApi.getSealUseAuth(url, businessId, deviceNo, account, sealId)
                .map(new JsonFunction<>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Body> sendSealComplete(String businessId, String sealAuthId) {
        String url = Host.get(mContext) + Api.SEAL_APPLY_COMPLETE;
        Log.d("url", url);
        Type type = new TypeToken<Body>() {}.getType();
        return mCoreServiceApi.sendSealComplete(url, businessId, sealAuthId)
                .map( new JsonFunction<>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Body> sendSealPhotoBack(String sealAuthId, String filePath) {
        String url = Host.get(mContext) + Api.SEAL_APPLY_IMAGES;
        Log.d("url", url);
        Type type = new TypeToken<Body>() {}.getType();
        Map<String, RequestBody> params = new HashMap<>();
        // sealAuthId goes as a text/plain multipart part named "sealAuthId".
        params.put("sealAuthId", RequestBody.create(MediaType.parse("text/plain"), sealAuthId));
        // A null filePath throws NullPointerException here, before any request is built.
        File photoFile = new File(filePath);
        // If the file is missing, the request is still sent, carrying only the sealAuthId part.
        if( photoFile.exists()){
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), photoFile);
            // Retrofit writes the key into form-data; name="KEY", so for photo.jpg this key yields
            // name="images"; filename="photo.jpg", which marks the part as a file upload.
            params.put("images\"; filename=\"" + photoFile.getName(), requestFile);
        }
        return mCoreServiceApi.sendSealPhotoBack(url,params)
                .map( new JsonFunction<>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Body> sendSealPhotoBack(String sealAuthId, File photoFile, ProgressRequestBody requestBody) {
        String url = Host.get(mContext) + Api.SEAL_APPLY_IMAGES;
        Log.d("url", url);
        Type type = new TypeToken<Body>() {}.getType();
        Map<String, RequestBody> params = new HashMap<>();
        params.put("sealAuthId", RequestBody.create(MediaType.parse("text/plain"), sealAuthId));
        // The file is only checked for existence; the bytes sent come from the caller's progress
        // body, which must already wrap this file.
        if( photoFile.exists()){
            params.put("images\"; filename=\"" + photoFile.getName(), requestBody);
        }
        return mCoreServiceApi.sendSealPhotoBack(url, params)
                .map( new JsonFunction<>(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }




}
