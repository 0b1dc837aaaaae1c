package com.zalmevel.platform.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具：输出到logcat，writeLog2File另外追加写入外部存储的weaverlogcat7目录
 * （设置页的“分享日志”把这个目录打包）
 */
public class LogUtils {

    private static final String LOG_DIR = "weaverlogcat7";

    public static void showErrorLog(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }

    /**
     * 写日志到文件 weaverlogcat7/<tag>.log，每条前面带时间
     */
    public static synchronized void writeLog2File(String tag, String msg) {
        showErrorLog(tag, msg);
        Writer writer = null;
        try {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + LOG_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, tag + ".log");
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
            writer.write(time + " " + msg + "\n");
        } catch (Exception e) {
            Log.e(tag, "writeLog2File failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
