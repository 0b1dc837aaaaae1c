/*
 * Shows a bitmap delivered by AlbumBitmapCacheHelper's load callback in the PhotoView of the page
 * holder given at construction; a null bitmap leaves the view as it was.
 */
package com.talrilia.imkit.activity;

import android.graphics.Bitmap;

class PhotoViewBitmapCallback implements AlbumBitmapCacheHelper.ILoadImageCallback {
    final PicturePagerActivity.ImageAdapter imageAdapter;
    final PicturePagerActivity.ImageAdapter.ViewHolder holder;

    PhotoViewBitmapCallback(PicturePagerActivity.ImageAdapter imageAdapter, PicturePagerActivity.ImageAdapter.ViewHolder holder) {
        this.imageAdapter = imageAdapter;
        this.holder = holder;
    }

    @Override
    public void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects) {
        if (bitmap != null) {
            holder.photoView.setImageBitmap(bitmap);
        }
    }
}
