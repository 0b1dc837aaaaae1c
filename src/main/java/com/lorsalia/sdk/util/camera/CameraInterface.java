package com.lorsalia.sdk.util.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 相机操作类：打开后置相机预览、拍照保存、关闭相机。
 * One camera is shared by the whole SDK; every call is made on the main thread.
 */
public class CameraInterface {

    private static final String TAG = "CameraInterface";
    /** Largest width (in sensor orientation) used for the preview and for the saved photo. */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PICTURE_WIDTH = 2048;

    private static CameraInterface sInstance;

    private Camera mCamera;
    private boolean isPreviewing = false;
    private boolean isTaking = false;
    /** Shutter requests that arrived while a photo was being taken; each is taken in turn. */
    private int mPendingShots = 0;
    private OnTakePhotoProgressListener mTakePhotoListener;

    public interface OnTakePhotoProgressListener {
        /**
         * @param photoPath the saved JPEG file
         */
        void onComplete(String photoPath);
    }

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (sInstance == null) {
            sInstance = new CameraInterface();
        }
        return sInstance;
    }

    public void setOnTakePhotoProgressListener(OnTakePhotoProgressListener listener) {
        mTakePhotoListener = listener;
    }

    /**
     * 打开相机并开始预览
     *
     * @param previewRate preview height to width on the portrait screen (1.33 for 4:3)
     */
    public void doOpenCamera(SurfaceHolder holder, float previewRate) {
        if (mCamera == null) {
            try {
                // The first back-facing camera; null when the device has none.
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera failed", e);
                mCamera = null;
            }
            if (mCamera == null) {
                return;
            }
        }
        doStartPreview(holder, previewRate);
    }

    private void doStartPreview(SurfaceHolder holder, float previewRate) {
        if (isPreviewing) {
            mCamera.stopPreview();
            isPreviewing = false;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(findBackCamera(), info);

            Camera.Parameters params = mCamera.getParameters();
            params.setPictureFormat(ImageFormat.JPEG);
            Camera.Size pictureSize = pickSize(params.getSupportedPictureSizes(), previewRate, MAX_PICTURE_WIDTH);
            if (pictureSize != null) {
                params.setPictureSize(pictureSize.width, pictureSize.height);
            }
            Camera.Size previewSize = pickSize(params.getSupportedPreviewSizes(), previewRate, MAX_PREVIEW_WIDTH);
            if (previewSize != null) {
                params.setPreviewSize(previewSize.width, previewSize.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // The page is portrait: the preview is turned by the sensor's mounting angle, and the
            // saved JPEG is marked with the same rotation.
            params.setRotation(info.orientation);
            mCamera.setParameters(params);
            mCamera.setDisplayOrientation(info.orientation);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            isPreviewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    private int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Camera sizes are given in sensor (landscape) orientation, so width / height is compared with
     * the portrait height-to-width rate. The closest ratio wins, then the largest size up to
     * maxWidth.
     */
    private Camera.Size pickSize(List<Camera.Size> sizes, float rate, int maxWidth) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width > maxWidth) {
                continue;
            }
            float diff = Math.abs((float) size.width / size.height - rate);
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best != null ? best : sizes.get(0);
    }

    /**
     * 停止预览，释放相机
     */
    public void doStopCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        isPreviewing = false;
        isTaking = false;
        mPendingShots = 0;
    }

    /**
     * 拍照。The photo is saved and reported through OnTakePhotoProgressListener; a request made
     * while another photo is being taken is taken right after it.
     */
    public void doTakePicture() {
        if (mCamera == null || !isPreviewing) {
            return;
        }
        if (isTaking) {
            mPendingShots++;
            return;
        }
        isTaking = true;
        try {
            mCamera.takePicture(null, null, mJpegPictureCallback);
        } catch (RuntimeException e) {
            Log.e(TAG, "take picture failed", e);
            isTaking = false;
        }
    }

    private final Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            String path = savePicture(data);
            // takePicture stops the preview; it is started again for the next stamp.
            isTaking = false;
            isPreviewing = false;
            if (mCamera != null) {
                try {
                    mCamera.startPreview();
                    isPreviewing = true;
                } catch (RuntimeException e) {
                    Log.e(TAG, "restart preview failed", e);
                }
            }
            if (path != null && mTakePhotoListener != null) {
                mTakePhotoListener.onComplete(path);
            }
            if (mPendingShots > 0) {
                mPendingShots--;
                doTakePicture();
            }
        }
    };

    /**
     * Writes the JPEG into the temporary directory (on Android the app's cache directory).
     *
     * @return the file path, or null if it could not be written
     */
    private String savePicture(byte[] data) {
        if (data == null) {
            return null;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "seal_photo");
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return null;
        }
        File file = new File(dir, "seal_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "save picture failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
