package weaver.fw.com;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Shows download progress as a percentage on one page.
 */
class ImageProgressCallback implements ImageLoadingProgressListener {

        private final PicPagerActivity.ImageAdapter.ViewHolder holder;
        private final PicPagerActivity.ImageAdapter imageAdapter;

        ImageProgressCallback(final PicPagerActivity.ImageAdapter imageAdapter, final PicPagerActivity.ImageAdapter.ViewHolder holder) {
            super();
            this.imageAdapter = imageAdapter;
            this.holder = holder;
        }

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // Integer math: 512 of 1024 gives 50. The cap holds the text at 100 if current
            // overshoots total.
            int percent = current * 100 / total;
            if (percent > 100) {
                percent = 100;
            }
            holder.progressText.setText(percent + "%");
            // Only an exact current == total hides the controls; an overshoot keeps them visible
            // at 100%.
            if (current == total) {
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            else {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }
