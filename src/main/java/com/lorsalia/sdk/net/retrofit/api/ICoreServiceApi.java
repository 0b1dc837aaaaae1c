package com.lorsalia.sdk.net.retrofit.api;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ICoreServiceApi {

    /**
     * 蓝牙设备A端使用授权接口
     * @param url 自己设置的host
     * @param account 手机号
     * @param sealId 印章id
     * @param businessId 第三方方的申请单id
     * @param deviceNo 唯一性设备id
     */
    @GET
    Observable<String> getSealUseAuth(@Url  String url,
                                      @Query("businessId") String businessId,
                                      @Query("deviceNo") String deviceNo,
                                      @Query("account") String account,
                                      @Query("sealId") String sealId);

    /**
     * 图片回传接口-批量的
     * @param url url
     * @param params 其他参数
     */
    @Multipart
    @POST
    Observable<String> sendSealPhotoBack(@Url String url, @PartMap Map<String, RequestBody> params);

    /**
     * 电子印章使用记录上传接口
     * @param url url
     * @param sealAuthId 授权id
     * @param leftCount 剩余次数
     */
    @FormUrlEncoded
    @POST
    Observable<String> sendSealUseLog(@Url String url,
                                      @Field("sealAuthId") String sealAuthId,
                                      @Field("leftCount") int leftCount);

    /**
     * 印章上传完成接口
     * @param url url
     * @param businessId 第三方申请单Id
     * @param sealAuthId 第三方保存的授权id
     */
    @FormUrlEncoded
    @POST
    Observable<String> sendSealComplete(@Url String url,
                                        @Field("businessId") String businessId,
                                        @Field("sealAuthId") String sealAuthId);

}
