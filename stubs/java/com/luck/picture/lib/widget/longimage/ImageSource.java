// Stand-in for PictureSelector's bundled long-image view (com.luck.picture.lib.widget.longimage; the served
// builds are androidx-based): where the picture of a SubsamplingScaleImageView comes from.
package com.luck.picture.lib.widget.longimage;

import android.net.Uri;

public final class ImageSource {
    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    /** A picture read from a file:// or content:// URI. */
    public static ImageSource uri(Uri uri) {
        return new ImageSource(uri);
    }

    public Uri getUri() {
        return uri;
    }
}
