/*
 * Contract for the seal-use flow: get an authorization, send photos back (by path, or by file with
 * a progress-tracking body), log a use, and mark the application complete. Each call returns an
 * Observable of the parsed response Body.
 */
package com.lorsalia.sdk.net;

import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;

import io.reactivex.Observable;

import java.io.File;

public interface IRouter {

    /** 获取授权接口 **/
    Observable<Body<SealAuthResponse>> getSealUseAuth(String businessId,
                                                      String deviceNo,
                                                      String account,
                                                      String sealId);

    /** 图片上传完成回传接口 **/
    Observable<Body> sendSealPhotoBack(String sealAuthId, String photos);

    /**
     * 图片回传（可监听回传进度）
     * @param photoFile 图片
     */
    Observable<Body> sendSealPhotoBack(String sealAuthId, File photoFile, ProgressRequestBody requestBody);

    /** 上传授权使用记录 **/
    Observable<Body> sendSealUseLog(String sealAuthId, int shakes);

    /** 上传完成 **/
    Observable<Body> sendSealComplete(String businessId, String sealAuthId);

}
