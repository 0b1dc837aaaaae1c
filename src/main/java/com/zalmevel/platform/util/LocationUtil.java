package com.zalmevel.platform.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德单次定位：创建后立即开始定位，得到结果（成功或失败）后交给监听并停止；定位客户端无法创建时监听得到null
 */
public class LocationUtil {
	private AMapLocationClient locationClient;

	public LocationUtil(Context context, final AMapLocationListener listener) {
		try {
			locationClient = new AMapLocationClient(context.getApplicationContext());
		} catch (Exception e) {
			// 定位客户端创建失败（如未同意定位隐私协议）时，按定位失败交给监听
			e.printStackTrace();
			if (listener != null) {
				listener.onLocationChanged(null);
			}
			return;
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setOnceLocation(true);
		option.setNeedAddress(true);
		locationClient.setLocationOption(option);
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				stop();
				if (listener != null) {
					listener.onLocationChanged(aMapLocation);
				}
			}
		});
		locationClient.startLocation();
	}

	private void stop() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
	}
}
