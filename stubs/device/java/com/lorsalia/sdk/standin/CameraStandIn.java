// Stand-in for the phone's camera and its preview surface, as the seal SDK uses them (android.hardware.Camera on a
// SurfaceView), switched on for every Robolectric run (src/test/resources/robolectric.properties). Robolectric's
// phone has no camera, its camera takes empty pictures and its surfaces are never created; here the phone has one
// camera, at its back, and the preview surface is created, as the window system does, once its view is attached to a
// window (telling the callbacks registered by then), and every picture is a real JPEG of the picture size the app set:
// a sheet of paper with a red seal imprint on it. Pictures arrive on the main looper, as the camera delivers them.
package com.lorsalia.sdk.standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public final class CameraStandIn {

    private static int shots;
    private static int lastPictureBytes;

    private CameraStandIn() {
    }

    /** How many pictures the camera has taken. */
    public static int shots() {
        return shots;
    }

    /** The size of the last picture's JPEG. */
    public static int lastPictureBytes() {
        return lastPictureBytes;
    }

    @Implements(Camera.class)
    public static class Lens extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected static int getNumberOfCameras() {
            return 1;
        }

        @Implementation
        protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            final byte[] picture = picture(size.width, size.height);
            shots++;
            lastPictureBytes = picture.length;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (jpeg != null) {
                        jpeg.onPictureTaken(picture, camera);
                    }
                }
            });
        }

        private static byte[] picture(int width, int height) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint ink = new Paint(Paint.ANTI_ALIAS_FLAG);
            ink.setColor(Color.RED);
            ink.setStyle(Paint.Style.STROKE);
            ink.setStrokeWidth(Math.max(2, height / 40f));
            canvas.drawCircle(width / 2f, height / 2f, height / 4f, ink);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return out.toByteArray();
        }
    }

    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private boolean created;

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!created && view.isAttachedToWindow()) {
                        created = true;
                        SurfaceHolder holder = getFakeSurfaceHolder();
                        for (SurfaceHolder.Callback callback : new ArrayList<>(getFakeSurfaceHolder().getCallbacks())) {
                            callback.surfaceCreated(holder);
                        }
                        getFakeSurfaceHolder().emitSurfaceChanged(getFakeSurfaceHolder().getRequestedFormat(), view.getWidth(), view.getHeight());
                    }
                }
            });
        }
    }
}
