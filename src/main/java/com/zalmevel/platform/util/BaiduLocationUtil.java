/*
 * Wraps one Baidu LocationClient whose options are all set in the constructor: high accuracy,
 * gcj02 coordinates, address, description and POI list, with once-location turned on. Callers
 * start it either with their own BDAbstractLocationListener or with a LocationResultListener. The
 * second form turns each BDLocation into a JSONObject with latitude, longitude, address, errCode
 * and errMsg. stop halts the client but keeps it for a later start. ondestroy stops it and nulls
 * the field, after which every start, stop and unregister call does nothing.
 */
package com.zalmevel.platform.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import org.json.JSONObject;

import weaver.fw.com.util.LanguageUtil;

public class BaiduLocationUtil {

	public LocationClient locationClient;
	public Context context;
	/**
	 * Set only by the LocationResultListener overload, so that a later call of that overload can
	 * unregister the previous wrapper before adding a new one.
	 */
	private BDAbstractLocationListener resultListener;

	public BaiduLocationUtil(Context context) {
		// Only the application context is stored, so the toast in the listener never holds on to
		// an Activity passed in.
		this.context = context.getApplicationContext();
		locationClient = new LocationClient(context.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		option.setScanSpan(1000);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setIsNeedLocationDescribe(true);// 设置需要地址描述
		option.setNeedDeviceDirect(false);// 设置不需要设备方向结果
		option.setLocationNotify(true);// 设置GPS有效时输出GPS结果
		option.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位进程
		option.setIsNeedLocationDescribe(true);// 设置需要位置描述信息
		option.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation.getPoiList()中得到
		option.SetIgnoreCacheException(false);
		option.setOpenGps(true);
		option.setIsNeedAltitude(false);// 设置不需要高度信息
		option.setOpenAutoNotifyMode();
		option.setOpenAutoNotifyMode(3000, 1, 1);
		// 设置定位场景：签到
		option.setLocationPurpose(LocationClientOption.BDLocationPurpose.SignIn);
		option.setOnceLocation(true);
		locationClient.setLocOption(option);
	}

	/**
	 * Nothing here removes earlier listeners; a caller using this overload removes its own
	 * listener through unreigistListener.
	 */
	public void startLocation(final BDAbstractLocationListener locationListener) {
		if (locationClient != null) {
			locationClient.registerLocationListener(locationListener);
			// 开启定位
			locationClient.start();
		}
	}

	/**
	 * The anonymous listener is kept in a field, and the one from an earlier call is removed
	 * before a new one is registered.
	 */
	public void startLocation(final LocationResultListener locationResultListener) {
		if (locationClient != null) {
			if (resultListener != null) {
				locationClient.unRegisterLocationListener(resultListener);
			}
			// 注册位置监听函数
			resultListener = new BDAbstractLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					try {
						JSONObject jsObj = new JSONObject();
						// Type 167 only shows a toast, and neither success nor faile is called, so
						// the caller gets no callback for it.
						if (location != null && location.getLocType() == 167) {// 定位失败
							ActivityUtil.DisplayToast(context, LanguageUtil.getText(context, "app_name") + "没有定位权限");
						} else if (location != null && location.getLocType() != 167) {
							double latitude = location.getLatitude();
							double lontitude = location.getLongitude();
							String oldAddress = "";
							// Only the first POI's name is used; if the list is null or empty,
							// nothing is appended to the address.
							if (null != location.getPoiList() && !location.getPoiList().isEmpty()) {
								Poi poi = location.getPoiList().get(0);
								oldAddress = poi.getName();
							}
							// For example, addrStr "中国A路1号" with first POI "B楼" gives "中国A路1号B楼",
							// and the prefix check below trims it to "A路1号B楼".
							String address = (location.getAddrStr() != null ? location.getAddrStr() : "") + oldAddress;
							if (address.startsWith("中国")) {
								address = address.substring(2);
							}
							jsObj.put("latitude", latitude);
							jsObj.put("longitude", lontitude);
							jsObj.put("address", address);
							jsObj.put("errCode", 0);
							jsObj.put("errMsg", "get LocationAddress Success");

							// getRadius returns a float, which is boxed to the Float parameter.
							locationResultListener.success(jsObj, location.getRadius());
						} else {
							// This branch is reached only when location is null.
							jsObj.put("errCode", 5007);
							jsObj.put("errMsg", "get LocationAddress Failed");
							locationResultListener.faile(jsObj);

						}
					} catch (Exception e) {
						// A JSON error or an exception thrown by the caller's listener is
						// swallowed here, and no further callback follows.
						e.printStackTrace();
					}
				}

			};
			// The wrapper is registered before start, so the first result is delivered to it.
			locationClient.registerLocationListener(resultListener);
			// 开启定位
			locationClient.start();
		}
	}

	/**
	 * After this the instance cannot locate again; a new BaiduLocationUtil is needed.
	 */
	public void ondestroy() {
		// 停止位置监听
		if (locationClient != null) {
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Unlike ondestroy, the client is kept, so startLocation can start it again.
	 */
	public void stop() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	public void unreigistListener(final BDAbstractLocationListener locationListener) {
		if (locationClient != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
	}

	public interface LocationResultListener {
		void success(JSONObject jsonObject, Float radius);

		void faile(JSONObject jsonObject);
	}
}
