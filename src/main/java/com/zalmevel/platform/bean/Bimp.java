package com.zalmevel.platform.bean;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * 页面之间传递选中的图片：key为图片路径，按选中顺序保存
 */
public class Bimp {
    public static LinkedHashMap<String, Bitmap> selectedMap = new LinkedHashMap<String, Bitmap>();
}
