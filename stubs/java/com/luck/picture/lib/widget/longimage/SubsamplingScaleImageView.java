// Stand-in for PictureSelector's bundled SubsamplingScaleImageView (com.luck.picture.lib.widget.longimage;
// the served builds are androidx-based): shows a large or long picture, decoded with a power-of-two
// subsample so neither side passes 4096 pixels, and lets it be zoomed and panned as PhotoView does. The
// smallest scale is set by the minimum scale type (SCALE_TYPE_CENTER_INSIDE: the whole picture fits;
// SCALE_TYPE_CENTER_CROP: the picture fills the view); a double tap zooms to where the picture shows at
// the double-tap dpi, and back. Zoom, pan and quick scale (double tap and drag) can each be switched off.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.luck.picture.lib.photoview.PhotoView;

import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends PhotoView {
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    /** Orientation of an ImageViewState: the picture as stored, unrotated. */
    public static final int ORIENTATION_0 = 0;

    private static final int MAX_BITMAP_SIDE = 4096;

    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int doubleTapZoomDpi = 160;
    /** Source pixels per decoded pixel of the picture shown. */
    private int sampleSize = 1;
    private ImageViewState pendingState;

    public SubsamplingScaleImageView(Context context) {
        super(context);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickScaleEnabled(boolean enabled) {
        setQuickScale(enabled);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setPanEnabled(boolean enabled) {
        panEnabled = enabled;
    }

    public void setDoubleTapZoomDuration(int durationMs) {
        doubleTapDuration = durationMs;
    }

    public void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
        requestLayout();
    }

    public void setDoubleTapZoomDpi(int dpi) {
        doubleTapZoomDpi = dpi;
    }

    /** Shows the picture from the source, opening at the given state (scale 0: the smallest scale). */
    public void setImage(ImageSource source, ImageViewState state) {
        pendingState = state;
        setImageBitmap(decode(source.getUri()));
    }

    @Override
    protected float computeBaseScale(float viewWidth, float viewHeight, float width, float height) {
        if (minimumScaleType == SCALE_TYPE_CENTER_CROP) {
            return Math.max(viewWidth / width, viewHeight / height);
        }
        return Math.min(viewWidth / width, viewHeight / height);
    }

    @Override
    protected void onBaseMatrixUpdated() {
        // Scales against the picture's own pixels, as the state and the dpi are given.
        float sourceBase = baseScale / sampleSize;
        maxScale = Math.max(3f, 2f / sourceBase);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dpiScale = ((dm.xdpi + dm.ydpi) / 2f) / Math.max(1, doubleTapZoomDpi);
        doubleTapScale = Math.max(minScale, Math.min(maxScale, dpiScale / sourceBase));
        if (pendingState != null) {
            ImageViewState state = pendingState;
            pendingState = null;
            float scale = Math.max(minScale, Math.min(maxScale, state.getScale() / sourceBase));
            zoomTo(scale, 0, 0);
            PointF center = state.getCenter();
            if (center != null) {
                RectF rect = getDisplayRect();
                float shown = baseScale * scale;
                float x = rect.left + center.x / sampleSize * shown;
                float y = rect.top + center.y / sampleSize * shown;
                panBy(getWidth() / 2f - x, getHeight() / 2f - y);
            }
        }
    }

    private Bitmap decode(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        read(uri, bounds);
        sampleSize = 1;
        while (bounds.outWidth / sampleSize > MAX_BITMAP_SIDE || bounds.outHeight / sampleSize > MAX_BITMAP_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        return read(uri, opts);
    }

    private Bitmap read(Uri uri, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = getContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
