// Stand-in for PictureSelector's bundled long-image view (com.luck.picture.lib.widget.longimage; the served
// builds are androidx-based): the view state a picture opens with: its scale against its own pixels, the
// picture point to centre, and its orientation in degrees.
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

public class ImageViewState {
    private final float scale;
    private final PointF center;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.center = center;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return center;
    }

    public int getOrientation() {
        return orientation;
    }
}
