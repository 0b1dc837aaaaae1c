package weaver.fw.com;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Drives the progress and rotate controls of one page from image loader events.
 */
class ImageLoadingCallback implements ImageLoadingListener {

        final PicPagerActivity.ImageAdapter.ViewHolder holder;
        final PicPagerActivity.ImageAdapter imageAdapter;

        ImageLoadingCallback(final PicPagerActivity.ImageAdapter imageAdapter, final PicPagerActivity.ImageAdapter.ViewHolder holder) {
            super();
            this.imageAdapter = imageAdapter;
            this.holder = holder;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // Rotate stays hidden until the image arrives. Failure and cancel hide the progress
            // but never bring rotate back.
            holder.zhuan.setVisibility(View.INVISIBLE);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressText.setText("0%");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            holder.zhuan.setVisibility(View.VISIBLE);
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }
