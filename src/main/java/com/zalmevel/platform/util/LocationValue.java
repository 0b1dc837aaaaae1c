package com.zalmevel.platform.util;

import java.io.Serializable;

/**
 * 打开网页的悬浮窗在屏幕上的位置，关闭网页时的动画收向这里
 */
public class LocationValue implements Serializable {
	private static final long serialVersionUID = -8064470367823146312L;
	private int x;
	private int y;

	public LocationValue(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
