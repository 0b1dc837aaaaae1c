// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib; the served builds are androidx-based
// and lack members the code calls): which kinds of media the gallery offers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private static final int TYPE_ALL = 0;
    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        return TYPE_ALL;
    }

    /** Images only. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** The MIME types the system picker is asked for, for a gallery type. */
    public static String[] mimeTypesOf(int chooseMode) {
        return chooseMode == TYPE_IMAGE ? new String[]{"image/*"} : new String[]{"image/*", "video/*"};
    }
}
