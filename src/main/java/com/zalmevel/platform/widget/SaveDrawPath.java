package com.zalmevel.platform.widget;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 手写板上画过的路径（用于撤销/重画），离开网页时清空
 */
public class SaveDrawPath {
	private static SaveDrawPath instance;
	private List<Path> paths = new ArrayList<Path>();

	public static synchronized SaveDrawPath getInstantce() {
		if (instance == null) {
			instance = new SaveDrawPath();
		}
		return instance;
	}

	public void clear() {
		paths.clear();
	}
}
