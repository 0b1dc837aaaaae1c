package com.talrilia.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.talrilia.imkit.RongContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：复制、读取、删除、清理缓存，以及 Uri 与文件的转换
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /** 文件是否存在 */
    public static boolean hasFile(String filePath) {
        return !TextUtils.isEmpty(filePath) && new File(filePath).isFile();
    }

    /** 路径中的文件名，如 "/a/b/c.txt" 为 "c.txt" */
    public static String getFileName(String filePath) {
        if (filePath == null)
            return null;
        int index = filePath.lastIndexOf(File.separatorChar);
        return index >= 0 ? filePath.substring(index + 1) : filePath;
    }

    /**
     * 把文件复制到目录 dirPath（以分隔符结尾或不结尾均可）下，文件名为 fileName，返回新文件；失败返回 null
     */
    public static File copyFile(File src, String dirPath, String fileName) {
        if (src == null || !src.isFile())
            return null;
        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();
        File dest = new File(dir, fileName);
        return copy(src, dest) ? dest : null;
    }

    /**
     * 把路径 srcPath 的文件复制到目录 dirPath 下，文件名为 fileName，返回新文件；失败返回 null
     */
    public static File copyFile(String srcPath, String dirPath, String fileName) {
        return srcPath == null ? null : copyFile(new File(srcPath), dirPath, fileName);
    }

    /**
     * 把文件 srcPath 复制为 destPath，tag 用于日志
     */
    public static boolean copyFile2(String srcPath, String destPath, String tag) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            RLog.e(tag, "copyFile2: not a file " + srcPath);
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists())
            dest.getParentFile().mkdirs();
        boolean result = copy(src, dest);
        RLog.d(tag, "copyFile2 " + srcPath + " -> " + destPath + " : " + result);
        return result;
    }

    private static boolean copy(File src, File dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            out.flush();
            return true;
        } catch (IOException e) {
            RLog.e(TAG, "copy failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 读出文件的全部字节，失败返回 null */
    public static byte[] file2byte(File file) {
        if (file == null || !file.isFile())
            return null;
        try {
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            RLog.e(TAG, "file2byte failed: " + e.getMessage());
            return null;
        }
    }

    /** 读出 Uri（file 或 content）指向的全部字节，失败返回 null */
    public static byte[] getByteFromUri(Uri uri) {
        if (uri == null)
            return null;
        try {
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
                return readAll(RongContext.getInstance().getContentResolver().openInputStream(uri));
            return file2byte(new File(uri.getPath()));
        } catch (IOException e) {
            RLog.e(TAG, "getByteFromUri failed: " + e.getMessage());
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Uri 对应的本地文件路径：file Uri 直接取路径，content Uri 查询媒体库的 _data 列
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
            return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            RLog.e(TAG, "getPath failed: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Uri 对应的文件：能取得本地路径时直接返回；否则把内容复制到缓存目录后返回副本
     */
    public static File getFile(Context context, Uri uri) {
        String path = getPath(context, uri);
        if (!TextUtils.isEmpty(path) && new File(path).isFile())
            return new File(path);
        String name = uri.getLastPathSegment();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0)))
                name = cursor.getString(0);
        } catch (Exception ignored) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        File dest = new File(context.getCacheDir(), name == null ? String.valueOf(System.currentTimeMillis()) : getFileName(name));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null)
                return null;
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            return dest;
        } catch (IOException e) {
            RLog.e(TAG, "getFile failed: " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 给其它应用使用的文件 Uri（FileProvider，authority 为 包名.fileprovider）
     */
    public static Uri getFileProvideUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** 删除目录下的文件（不含子目录） */
    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files == null)
                return;
            for (File item : files) {
                if (item.isFile())
                    item.delete();
            }
        }
    }

    /** 删除目录及其下所有内容 */
    public static void removeDir(File dir) {
        if (dir == null || !dir.exists())
            return;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.isDirectory())
                    removeDir(item);
                else
                    item.delete();
            }
        }
        dir.delete();
    }

    private static void removeContents(File dir) {
        if (dir == null || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File item : files)
            removeDir(item);
    }

    /** 清除内部缓存（/data/data/包名/cache） */
    public static void cleanInternalCache(Context context) {
        removeContents(context.getCacheDir());
    }

    /** 清除外部缓存（/sdcard/Android/data/包名/cache） */
    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            removeContents(context.getExternalCacheDir());
    }

    /** 清除 files 目录（/data/data/包名/files） */
    public static void cleanFiles(Context context) {
        removeContents(context.getFilesDir());
    }

    /** 清除所有数据库（/data/data/包名/databases） */
    public static void cleanDatabases(Context context) {
        File databases = new File(context.getFilesDir().getParentFile(), "databases");
        removeContents(databases);
    }

    /** 清除当前用户的本地消息库 */
    public static void cleanMessageData(Context context) {
        String userId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        String appKey = RongContext.getInstance().getAppKey();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appKey))
            return;
        removeDir(new File(context.getFilesDir(), appKey + File.separator + userId));
    }
}
