// Stand-in for PictureSelector's bundled PhotoView (com.luck.picture.lib.photoview; the served builds are
// androidx-based): told of a tap on the photo, with the tap's position as fractions (0..1) of the
// displayed photo's width and height.
package com.luck.picture.lib.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
