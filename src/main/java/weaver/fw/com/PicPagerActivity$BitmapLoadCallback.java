package weaver.fw.com;

import android.graphics.Bitmap;
import android.view.View;

import com.talrilia.imkit.activity.AlbumBitmapCacheHelper;

/**
 * Shows a bitmap from the album cache helper in the page's PhotoView.
 */
class BitmapLoadCallback implements AlbumBitmapCacheHelper.ILoadImageCallback {

        final PicPagerActivity.ImageAdapter.ViewHolder holder;
        final PicPagerActivity.ImageAdapter imageAdapter;

        BitmapLoadCallback(final PicPagerActivity.ImageAdapter imageAdapter, final PicPagerActivity.ImageAdapter.ViewHolder holder) {
            super();
            this.imageAdapter = imageAdapter;
            this.holder = holder;
        }

        @Override
        public void onLoadImageCallBack(Bitmap bitmap, String path, Object... objects) {
            // A null bitmap leaves the view and the rotate button as they were.
            if (bitmap != null) {
                holder.photoView.setImageBitmap(bitmap);
                holder.zhuan.setVisibility(View.VISIBLE);
            }
        }
    }
