package com.talrilia.common;

import com.talrilia.imkit.RongContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象序列化保存到应用 files 目录下的文件（文件名即 name），或从中读出
 */
public class ObjectToFile {

    private static File getFile(String name) {
        return new File(RongContext.getInstance().getFilesDir(), name);
    }

    /**
     * 读出对象，文件不存在或读取失败时返回 null
     */
    public static Object readObject(String name) {
        File file = getFile(name);
        if (!file.exists())
            return null;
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

    /**
     * 保存对象（须可序列化），成功返回 true
     */
    public static boolean writeObject(Object obj, String name) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getFile(name)));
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
