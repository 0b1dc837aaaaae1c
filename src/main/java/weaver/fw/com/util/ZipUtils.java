package weaver.fw.com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件或目录
 */
public class ZipUtils {

    /**
     * 把 srcPath（文件或目录）压缩成 zipPath。压缩包本身在目录内时跳过它。
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            addEntry(out, src, src.getName(), zipFile.getAbsoluteFile());
        } finally {
            out.close();
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String entryName, File zipFile) throws IOException {
        if (file.getAbsoluteFile().equals(zipFile)) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, entryName + "/" + child.getName(), zipFile);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
