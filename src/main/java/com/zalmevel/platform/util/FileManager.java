/*
 * Builds cache directory paths for com.fw.message, under external storage when it is mounted and
 * under the data directory otherwise. The mounted branch ends paths with a slash but the other
 * does not. For example, the mounted branch gives ".../Android/data/com.fw.message/cache/files/",
 * so appending a file name gives different results in the two branches.
 */
package com.zalmevel.platform.util;

import android.os.Environment;

/**
 * 文件管理
 */
public class FileManager {


    public static String getSaveFilePath() {// 私有目录

        if (hasSDCard()) {
            return getRootFilePath() + "com.fw.message/cache/files/";
        } else {
            return getRootFilePath() + "com.fw.message/cache/files";
        }
    }

    public static String getCompresssSaveFilePath() {// 私有目录

        if (hasSDCard()) {
            return getRootFilePath() + "com.fw.message/cache/CompressFiles/";
        } else {
            return getRootFilePath() + "com.fw.message/cache/CompressFiles";
        }
    }

    /** 判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡] */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();

        // Any state other than MEDIA_MOUNTED, including read-only, counts as no card.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /** 取SD卡路径，主要是用于APP数据目录的根目录 */
    public static String getRootFilePath() {

        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";
        } else {
            // The fallback root is the data directory plus "/data/".
            return Environment.getDataDirectory().getAbsolutePath() + "/data/";
        }
    }


}
