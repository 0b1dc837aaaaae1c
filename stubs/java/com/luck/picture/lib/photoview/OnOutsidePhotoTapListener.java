// Stand-in for PictureSelector's bundled PhotoView (com.luck.picture.lib.photoview; the served builds are
// androidx-based): told of a tap on the view outside the displayed photo.
package com.luck.picture.lib.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
