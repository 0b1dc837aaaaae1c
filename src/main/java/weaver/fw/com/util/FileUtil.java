/*
 * Static file helpers: copying an asset or a plain file, building storage paths, and a cache of JS
 * content under cacheDir/jssave. Cache entries are named by url.hashCode(), and saveJsFile,
 * getJsInputStream and isJsExit all derive the same file from the same url. getPath resolves
 * content and file URIs to filesystem paths, querying the _data column through getDataColumn for
 * content URIs.
 */
package weaver.fw.com.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import weaver.fw.com.WeaverApplication;

public class FileUtil {
    /**
     * copy asset 的单个文件
     *
     * @param isCover 是否覆盖已存在的目标文件
     * @throws IOException
     */
    public static void copyFromAssets(AssetManager assets,
                                      String source, String dest, boolean isCover) throws IOException {
        File file = new File(dest);
        // The condition reduces to isCover || !file.exists(); with isCover false an existing dest
        // is left untouched.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                is = assets.open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                int size = 0;
                // read returns -1 at end of stream; a zero-length read keeps the loop going.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } finally {
                // The nested finally still closes the asset stream if closing the output stream
                // throws.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }

    }

    /**
     * Only builds the path; the config directory is not created.
     */
    public static String getContextDir(Context context) {
        String dir = context.getFilesDir().getAbsoluteFile() + File.separator
                + "config";
        return dir;
    }

    /**
     * Tries a baiduTTS folder on external storage first, then the app-specific external dir.
     * getExternalFilesDir can return null, which would throw before the second makeDir.
     */
    public static String createTmpDir(Context context) {
        String sampleDir = Environment.getExternalStorageDirectory().toString() + "/" + "baiduTTS";
        if (!makeDir(sampleDir)) {
            sampleDir = context.getExternalFilesDir("baiduTTS").getAbsolutePath();
            if (!makeDir(sampleDir)) {
                throw new RuntimeException("create model resources dir failed :" + sampleDir);
            }
        }
        return sampleDir;
    }

    public static boolean makeDir(String dirPath) {
        File file = new File(dirPath);
        // mkdirs() 创建文件夹的时候, 如果不存在父目录也会创建
        return file.exists() || file.mkdirs();
    }
    /**
     * Writes the stream to cacheDir/jssave/<url.hashCode()>, e.g. url "a" maps to file "97". URLs
     * with equal hash codes share one file. The input stream is closed on both success and
     * failure.
     */
    public static boolean saveJsFile(String url, InputStream is){
        OutputStream outputStream = null;
        try{
            String savePath = WeaverApplication.application.getCacheDir().getPath() + File.separator + "jssave" + File.separator;
            File filePath = new File(savePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File saveFile = new File(savePath, String.valueOf(url.hashCode()));
            outputStream =  new BufferedOutputStream(new FileOutputStream(saveFile));
            int len;
            byte[] buffer = new byte[1024];
            // Stops when read returns 0 or -1; each chunk is flushed as it is written.
            while ((len = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            is.close();
            outputStream.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(outputStream);
        }
        return false;
    }
    /**
     * Returns an open stream that the caller must close, or null when the cached file is missing.
     */
    public static InputStream getJsInputStream(String url){
        try{
            String savePath = WeaverApplication.application.getCacheDir().getPath() + File.separator + "jssave" + File.separator;
            File filePath = new File(savePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File saveFile = new File(savePath, String.valueOf(url.hashCode()));
            InputStream inputStream = new FileInputStream(saveFile);
            return inputStream;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * File.length() is 0 for a missing file, so both missing and empty entries give false; the
     * jssave directory is created as a side effect.
     */
    public static boolean isJsExit(String url){
        try{
            String savePath = WeaverApplication.application.getCacheDir().getPath() + File.separator + "jssave" + File.separator;
            File filePath = new File(savePath);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }
            File saveFile = new File(savePath, String.valueOf(url.hashCode()));
            if(saveFile.length() > 0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Overwrites newFile. Returns false on any exception, possibly leaving a partial copy.
     */
    public static boolean copyFile(File srcFile,File newFile){
        InputStream is = null;
        OutputStream outputStream = null;
        try{
            is = new FileInputStream(srcFile);
            outputStream =  new BufferedOutputStream(new FileOutputStream(newFile));
            int len;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
                outputStream.flush();
            }
            is.close();
            outputStream.close();
            return true;
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(outputStream);
        }
        return false;
    }
    /**
     * 获取保存文件的目录
     */
    public static String getSaveFilePath() {
        // With external storage mounted the path ends with a slash and otherwise it does not, e.g.
        // ".../files/" versus ".../files".
        if (hasSDCard()) {
            return getRootFilePath() + "weaver.fw.com.weaverlibrary/weaver/files/";
        } else {
            return getRootFilePath() + "weaver.fw.com.weaverlibrary/weaver/files";
        }
    }
    public static String getCompresssSaveFilePath() {
        // Same slash difference as getSaveFilePath.
        if (hasSDCard()) {
            return getRootFilePath() + "weaver.fw.com.weaverlibrary/weaver/CompressFiles/";
        } else {
            return getRootFilePath() + "weaver.fw.com.weaverlibrary/weaver/CompressFiles";
        }
    }
    /**
     * @return boolean
     * @Title: hasSDCard
     * @Description: 判断手机内部存储卡是否存在
     */
    public static boolean hasSDCard() {
        String status = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * @return String
     * @Title: getRootFilePath
     * @Description: 获取内部存储卡的路径
     */
    public static String getRootFilePath() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/";// filePath: /sdcard/Android/data/
        } else {
            return Environment.getDataDirectory().getAbsolutePath() + "/data/"; // filePath: /data/data/
        }
    }
    /**
     * Returns false for an empty path, a failed delete or any exception thrown by delete.
     */
    public static boolean deleteFile(String file){
        boolean bool = false;
        if(StringUtil.isNotEmpty(file)){
            try{
                bool =  new File(file).delete();
            }catch (Exception e){
                bool = false;
            }
        }
        return bool;
    }
    /**
     * 判断文件是否存在
     * */
    public static boolean hasFile(String filePath){
        if (StringUtil.isEmpty(filePath)) {
            return false;
        }
        // isFile() is false for directories and missing paths.
        return new File(filePath).isFile();
    }
    public static String getPath(final Context context,final Uri uri){
        // A null uri throws here. Content URIs from the provider matched by isGooglePhotosUri
        // return their last path segment; other content URIs are queried for _data; file URIs
        // return their path; any other scheme gives null.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri))
                return uri.getLastPathSegment();
            return getDataColumn(context, uri, null, null);
        }else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }


/**
 * Reads the _data column of the first row. It returns null when the query gives no cursor or no
 * rows, and the cursor is always closed. getColumnIndexOrThrow throws if the provider has no such
 * column.
 */
public static String getDataColumn(Context context, Uri uri, String selection,
                                   String[] selectionArgs) {

    Cursor cursor = null;
    final String column = "_data";
    final String[] projection = {column};
    try {
        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            final int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        }
    } finally {
        if (cursor != null)
            cursor.close();
    }
    return null;
}

public static boolean isGooglePhotosUri(Uri uri) {
    // A null authority gives false.
    return "com.google.android.apps.photos.content".equals(uri.getAuthority());
}
}
