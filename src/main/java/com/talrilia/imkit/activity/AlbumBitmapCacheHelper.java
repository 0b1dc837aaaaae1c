package com.talrilia.imkit.activity;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览界面共用的图片状态. 界面打开时 init, 关闭时 uninit 释放.
 * 正在显示的图片路径记在显示列表中.
 */
public class AlbumBitmapCacheHelper {

    private static volatile AlbumBitmapCacheHelper instance;

    private final List<String> mShowList = new ArrayList<>();

    /**
     * 图片加载完成的回调.
     */
    public interface ILoadImageCallback {
        void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects);
    }

    private AlbumBitmapCacheHelper() {
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (AlbumBitmapCacheHelper.class) {
                if (instance == null) {
                    instance = new AlbumBitmapCacheHelper();
                }
            }
        }
    }

    public static AlbumBitmapCacheHelper getInstance() {
        // Some screens release it without having called init, so it is created on demand.
        init(null);
        return instance;
    }

    /**
     * 释放, 之后需要重新 init.
     */
    public void uninit() {
        mShowList.clear();
        instance = null;
    }

    /**
     * 记录正在显示的图片路径.
     */
    public void addPathToShowlist(String path) {
        if (!mShowList.contains(path)) {
            mShowList.add(path);
        }
    }
}
