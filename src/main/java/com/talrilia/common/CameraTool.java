package com.talrilia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.talrilia.imkit.widget.provider.InputProvider;

import java.io.File;

/**
 * 拍照：照片保存到缓存目录，结果以请求码 105 返回，之后用 getCachePath 取照片路径。
 * 只有一个实例，拍照和处理结果可以在不同地方取得它。
 */
public class CameraTool {

    public static final int REQUEST_CODE_TAKE_PICTURE = 105;

    private static CameraTool sInstance;

    private Context context;
    private boolean useTimeName;
    private InputProvider imageInputProvider;
    private File pictureFile;
    private String cachePath;

    private CameraTool() {
    }

    /**
     * @param context 发起拍照的 Activity（其它 Context 只用于取目录）
     */
    public static synchronized CameraTool getInstance(Context context) {
        if (sInstance == null)
            sInstance = new CameraTool();
        if (context != null)
            sInstance.context = context;
        return sInstance;
    }

    /** true：照片以当前时间命名；false：固定文件名，每次覆盖 */
    public void setUseTimeName(boolean useTimeName) {
        this.useTimeName = useTimeName;
    }

    /** 设置后由该输入区域发起拍照，结果交给它所在的界面 */
    public void setImageInputProvider(InputProvider imageInputProvider) {
        this.imageInputProvider = imageInputProvider;
    }

    public void takePicture() {
        File dir = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), "camera");
        if (!dir.exists())
            dir.mkdirs();
        pictureFile = new File(dir, (useTimeName ? String.valueOf(System.currentTimeMillis()) : "camera") + ".jpg");
        cachePath = null;
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileUtils.getFileProvideUri(context, pictureFile) : Uri.fromFile(pictureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        InputProvider provider = imageInputProvider;
        imageInputProvider = null;
        if (provider != null)
            provider.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        else if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    /** 处理拍照结果：拍到照片时记下其路径，否则路径为空 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && pictureFile != null && pictureFile.isFile() && pictureFile.length() > 0)
            cachePath = pictureFile.getAbsolutePath();
        else
            cachePath = null;
    }

    /** 最近一次拍到的照片路径，没有时为 null */
    public String getCachePath() {
        return cachePath;
    }
}
