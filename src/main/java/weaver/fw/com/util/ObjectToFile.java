package weaver.fw.com.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的对象保存到应用 files/config 目录下（dir 不为空时再建一层子目录，文件名即 name），或从中读出。
 * 多语言明细另存在 multi_language 目录，默认语言的一份存在 multi_language_default 目录。
 */
public class ObjectToFile {

    private static final String ROOT_DIR = "config";
    private static final String MULTI_LANGUAGE_DIR = "multi_language";
    private static final String MULTI_LANGUAGE_DEFAULT_DIR = "multi_language_default";

    private static File getFile(Context context, String subDir, String name, String dir) {
        File parent = new File(context.getFilesDir(), ROOT_DIR);
        if (!TextUtils.isEmpty(subDir)) {
            parent = new File(parent, subDir);
        }
        if (!TextUtils.isEmpty(dir)) {
            parent = new File(parent, dir);
        }
        return new File(parent, name);
    }

    /**
     * 读出对象，文件不存在或读取失败时返回 null
     */
    public static Object readObject(Context context, String name, String dir) {
        return read(getFile(context, null, name, dir));
    }

    /**
     * 保存对象，成功返回 true
     */
    public static boolean writeObject(Context context, Object obj, String name, String dir) {
        return write(getFile(context, null, name, dir), obj);
    }

    public static Object readObjectInMultiLanguage(Context context, String name, String dir) {
        return read(getFile(context, MULTI_LANGUAGE_DIR, name, dir));
    }

    public static boolean writeObjectInMultiLanguage(Context context, Object obj, String name, String dir) {
        return write(getFile(context, MULTI_LANGUAGE_DIR, name, dir), obj);
    }

    public static boolean writeObjectInMultiLanguageDefault(Context context, Object obj, String name, String dir) {
        return write(getFile(context, MULTI_LANGUAGE_DEFAULT_DIR, name, dir), obj);
    }

    private static Object read(File file) {
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static boolean write(File file, Object obj) {
        ObjectOutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
