package weaver.fw.com.util;

/**
 * 文件类型（按扩展名）
 */
public class FileType {

    private static final String[] PHOTO_TYPE = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP"};

    /**
     * 图片文件的扩展名
     */
    public static String[] getPhotoType() {
        return PHOTO_TYPE;
    }
}
