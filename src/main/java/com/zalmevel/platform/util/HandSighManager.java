package com.zalmevel.platform.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页手写签名的图片，离开网页时全部清除
 */
public class HandSighManager {
	private static HandSighManager instance;
	private List<Bitmap> signs = new ArrayList<Bitmap>();

	public static synchronized HandSighManager getInstance() {
		if (instance == null) {
			instance = new HandSighManager();
		}
		return instance;
	}

	public void removeAll() {
		for (Bitmap bitmap : signs) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		signs.clear();
	}
}
