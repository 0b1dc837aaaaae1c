/*
 * Gets one location fix and reports it to the server's task report endpoint. run() picks the
 * provider from the "locationSDK" preference: the BaiduLocationUtil wrapper or the AMap-based
 * LocationUtil. Either provider callback passes longitude, latitude and an address string to
 * uploadLocation. That method builds the report from TaskInfoManager's upload-location task id and
 * type plus the device id, and posts it on an IO thread. On errcode 0 it records the upload time
 * and hands the response to TaskInfoUtil.dealTaskResult on the main thread. requestAction sends
 * the same request through EMobileTask.doAsync and handles an errcode-0 response the same way.
 */
package weaver.fw.com.task;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.BaiduLocationUtil;
import com.zalmevel.platform.util.LocationUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import weaver.fw.com.WeaverApplication;

public class UploadLocationRequest {
    /**
     * Log tag for every log call in this class.
     */
    public String TAG = UploadLocationRequest.class.getSimpleName();
    private Context context;
    /**
     * Set only on the AMap path of run(); keeps the LocationUtil that owns the listener referenced
     * after run() returns.
     */
    private LocationUtil locationUtil;

    public UploadLocationRequest(Context context) {
        this.context = context;
    }

    /**
     * Starts a location request and returns at once; any upload happens later, from the provider
     * callback.
     */
    public void run() {
        // 设置里的定位方式选了百度定位（locationSDK 为 1）时用百度定位，否则用高德定位
        if (WeaverApplication.mPref.getInt("locationSDK", 0) == 1) {
            // Baidu path: the longitude, latitude and address keys of the result are forwarded and
            // radius is ignored; a failure is only logged and nothing is uploaded.
            new BaiduLocationUtil(context).startLocation(new BaiduLocationUtil.LocationResultListener() {
                @Override
                public void success(JSONObject jsonObject, Float radius) {
                    uploadLocation(jsonObject.optDouble("longitude"), jsonObject.optDouble("latitude"), jsonObject.optString("address"));
                }

                @Override
                public void faile(JSONObject jsonObject) {
                    LogUtils.showErrorLog(TAG, jsonObject.toString());
                }
            });
            // Returning here means only one provider is started per call.
            return;
        }

        // AMap path: the listener uploads a usable fix and, in every case, logs a JSON status
        // object.
        locationUtil = new LocationUtil(context, new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                // JSONObject.put declares JSONException; any exception in the listener is only
                // printed.
                try {
                    JSONObject result = new JSONObject();
                    if (aMapLocation != null) {
                        // tempLa1 holds latitude and tempLa2 longitude, so the upload call passes
                        // them as (tempLa2, tempLa1) to match uploadLocation's longitude-first
                        // order.
                        double tempLa1 = aMapLocation.getLatitude();
                        double tempLa2 = aMapLocation.getLongitude();
                        // When getAddress is empty, city, district, road and POI name are joined
                        // with no separator, e.g. "A", "B", "C", "D" gives "ABCD".
                        String retAddress = StringUtil.isNotEmpty(aMapLocation.getAddress()) ? aMapLocation
                                .getAddress() : aMapLocation.getCity() + aMapLocation
                                .getDistrict() + aMapLocation.getRoad() + aMapLocation
                                .getPoiName();

                        // A nonzero latitude counts as a usable fix; a zero latitude goes to the
                        // error branch.
                        if (0.0 != tempLa1 && 0.0 != tempLa1) {
                            // The upload starts before the status fields are filled in; the status
                            // object is only logged, never returned.
                            uploadLocation(tempLa2, tempLa1, retAddress);
                            result.put("address", retAddress);
                            result.put("errCode", 0);
                            result.put("errMsg", "get LocationAddress Success");
                        } else {
                            // AMap error code 12 maps to -2 and any other code to 5007. errMsg
                            // joins the int code and the info string, e.g. 12 and "x" give "12x".
                            if (aMapLocation.getErrorCode() == 12) {
                                result.put("errCode", -2);
                            } else {
                                result.put("errCode", 5007);
                            }
                            result.put("errMsg", aMapLocation.getErrorCode() + aMapLocation
                                    .getErrorInfo());
                        }
                    } else {
                        // A null location gets the same 5007 code with a fixed message.
                        result.put("errCode", 5007);
                        result.put("errMsg", "get LocationAddress Failed");
                    }
                    LogUtils.showErrorLog(TAG, result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one report and delivers the outcome on the Android main thread; only a response with
     * errcode 0 counts as success.
     */
    private void uploadLocation(final double longitude, final double latitude, final String
            locationResult) {
        // The OnSubscribe body runs on Schedulers.io() and emits at most one item, followed by
        // onCompleted or onError.
        Observable.create(new Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(Subscriber<? super JSONObject> subscriber) {
                try {
                    String url = WeaverApplication.application.getServerAddressNoEmp() +
                            "/emp/api/task/client/report";
                    Map<String, Object> paramsMap = new HashMap<String, Object>();

                    // client_id and task_type come from the TaskInfoManager singleton, client_type
                    // is fixed at 3, and device_id is read from ActivityUtil.getIMEI.
                    paramsMap.put("client_id", TaskInfoManager.getInstance()
                            .getUploadLocationTaskId());

                    paramsMap.put("client_type", 3);
                    paramsMap.put("device_id", ActivityUtil.getIMEI(context));
                    paramsMap.put("task_type", TaskInfoManager.getInstance()
                            .getUploadLocationTaskType());

                    // The coordinates go into a nested location_info object, with the address
                    // string under "locating".
                    JSONObject locationInfo = new JSONObject();
                    locationInfo.put("longitude", longitude);
                    locationInfo.put("latitude", latitude);
                    locationInfo.put("locating", locationResult);
                    paramsMap.put("location_info", locationInfo);

                    // paramsObject is a copy used only for the log line; the request itself sends
                    // paramsMap.
                    JSONObject paramsObject = new JSONObject();
                    for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                        paramsObject.put(entry.getKey(), entry.getValue());
                    }

                    LogUtils.showErrorLog(TAG, paramsObject.toString());

                    JSONObject result = OkHttpHelper.getInstance(context)
                            .postAndGetJsonWithSingleHttpClient(url, paramsMap);

                    // A null or empty response is reported as a plain Exception("error"). A
                    // response without errcode defaults to -1, so it goes to the server-error
                    // branch.
                    if (result != null && result.length() > 0) {
                        LogUtils.showErrorLog(TAG, result.toString());
                        int errcode = result.optInt("errcode", -1);
                        if (errcode == 0) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        } else {
                            // The server message and code are joined with a colon, e.g. errmsg
                            // "bad" and errcode 5 give "bad:5".
                            String msg = ActivityUtil.getDataFromJson(result, "errmsg")
                                    + ":"
                                    + errcode;
                            subscriber.onError(new ServerMessageException(msg));
                        }
                    } else {
                        subscriber.onError(new Exception("error"));
                    }
                } catch (Exception e) {
                    // An exception while building or posting is only printed; the subscriber then
                    // receives no onNext, onError or onCompleted.
                    e.printStackTrace();
                }

            }
        }).onBackpressureBuffer(100).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        LogUtils.showErrorLog(TAG, "onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.showErrorLog(TAG, "onError()");
                        LogUtils.showErrorLog(TAG, e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        LogUtils.showErrorLog(TAG, "onNext()");
                        TaskInfoUtil.setUploadLocationLastTime(System.currentTimeMillis());
                        TaskInfoUtil.dealTaskResult(context, jsonObject);

                    }
                });

    }

    /**
     * Builds the same report body as uploadLocation, but runs the post through
     * EMobileTask.doAsync; the response or exception comes back through the two callbacks.
     */
    private void requestAction(final double longitude, final double latitude, final String
            locationResult) {
        EMobileTask.doAsync(context, null, "",
                new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        String url = WeaverApplication.application.getServerAddressNoEmp() +
                                "/emp/api/task/client/report";
                        Map<String, Object> paramsMap = new HashMap<String, Object>();

                        paramsMap.put("client_id", TaskInfoManager.getInstance()
                                .getUploadLocationTaskId());

                        paramsMap.put("client_type", 3);
                        paramsMap.put("device_id", ActivityUtil.getIMEI(context));
                        paramsMap.put("task_type", TaskInfoManager.getInstance()
                                .getUploadLocationTaskType());

                        JSONObject locationInfo = new JSONObject();
                        locationInfo.put("longitude", longitude);
                        locationInfo.put("latitude", latitude);
                        locationInfo.put("locating", locationResult);
                        paramsMap.put("location_info", locationInfo);

                        JSONObject paramsObject = new JSONObject();
                        for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                            paramsObject.put(entry.getKey(), entry.getValue());
                        }

                        LogUtils.showErrorLog(TAG, paramsObject.toString());
                        // The raw response is returned without checking it; errcode is inspected
                        // in the result callback.
                        return OkHttpHelper.getInstance(context)
                                .postAndGetJsonWithSingleHttpClient(url, paramsMap);
                    }
                }, new Callback<JSONObject>() {


                    @Override
                    public void onCallback(JSONObject result) {
                        // A null or empty response is dropped without logging.
                        if (result == null || result.length() == 0) {
                            return;
                        }
                        int errcode = result.optInt("errcode", -1);
                        // A nonzero errcode is not reported as an error here; the response is only
                        // logged.
                        if (errcode == 0) {
                            TaskInfoUtil.setUploadLocationLastTime(System.currentTimeMillis());
                            TaskInfoUtil.dealTaskResult(context, result);
                        }
                        LogUtils.showErrorLog(TAG, result.toString());
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        // Exceptions from the Callable are only printed.
                        e.printStackTrace();
                    }
                });
    }


}
