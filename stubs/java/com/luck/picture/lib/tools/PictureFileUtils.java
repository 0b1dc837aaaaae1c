// Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib; the served builds are androidx-based):
// the picker keeps its copies of picked media in one folder of the app's cache; deleteCacheDirFile removes
// those of one gallery kind (PictureMimeType.ofImage: pictures only; ofAll: every file). Cropped pictures are
// kept in their own folder and are not removed by it.
package com.luck.picture.lib.tools;

import android.content.Context;

import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.net.URLConnection;

public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    /** The folder of the picker's copies of picked media. */
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        return dir;
    }

    /** The folder of cropped pictures. */
    public static File getCropDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_crop");
        dir.mkdirs();
        return dir;
    }

    /** Deletes the picker's copies of the given gallery kind. */
    public static void deleteCacheDirFile(Context context, int type) {
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        boolean imagesOnly = type == PictureMimeType.ofImage();
        for (File file : files) {
            if (imagesOnly) {
                String mimeType = URLConnection.guessContentTypeFromName(file.getName());
                if (mimeType == null || !mimeType.startsWith("image")) {
                    continue;
                }
            }
            file.delete();
        }
    }
}
