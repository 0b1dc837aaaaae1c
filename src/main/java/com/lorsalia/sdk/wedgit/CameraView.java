/*
 * Wraps a CameraSurfaceView and a zoom button in a RelativeLayout inflated from a layout resource,
 * and drives the camera through the CameraInterface singleton. The camera opens only once the
 * preview surface exists: the first surfaceCreated opens it, guarded by hasSurfaceCreated, and
 * onStartPreview opens it at once only when that flag is already set. When the surface is
 * destroyed the flag clears and the camera stops, so the next surfaceCreated opens it again. The
 * zoom button flips mCurZoomType between ZOOM_SMALL and ZOOM_BIG, and isZoomTypeBig lets a caller
 * fold a big view back to small.
 */
package com.lorsalia.sdk.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.camera.CameraInterface;
import com.lorsalia.sdk.util.camera.preview.CameraSurfaceView;

/**
 * 打开自己的照相机
 */

public class CameraView extends RelativeLayout implements SurfaceHolder.Callback {


    /**
     * Gets the new zoom type, ZOOM_SMALL or ZOOM_BIG, after a button click or after isZoomTypeBig
     * resets it.
     */
    public interface onZoomTypeChangeListener {
        void zoomTypeChanged(int type);
    }

    public static final int ZOOM_SMALL = 1;
    public static final int ZOOM_BIG = 2;

    private Context mContent;
    private View mContentView;
    private CameraSurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView mZoomIv;//放大缩小按钮
    private onZoomTypeChangeListener mZoomListener;//放大缩小回调

    private boolean hasSurfaceCreated = false;//防止多次openCamera
    /**
     * Only ever holds ZOOM_SMALL or ZOOM_BIG, starting small.
     */
    private int mCurZoomType = ZOOM_SMALL;


    public CameraView(Context context) {
        this(context, null);

    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    /**
     * The order is needed: init finds the views, initData reads the holder from mSurfaceView, and
     * initEvent sets a click handler on mZoomIv, so each step depends on the one before.
     */
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initData();
        initEvent();

    }


    private void init(Context context) {
        this.mContent = context;
        // With attachToRoot true the layout is added to this view and inflate returns this view,
        // so the lookups below search this layout.
        mContentView = LayoutInflater.from(mContent).inflate(R.layout.qys_camera_view, this, true);

        mSurfaceView = (CameraSurfaceView) mContentView.findViewById(R.id.surfaceview);
        mZoomIv = (ImageView) mContentView.findViewById(R.id.iv_zoom);
    }

    private void initData() {
        mSurfaceHolder = mSurfaceView.getSurfaceHolder();
        // Registered at once: the surface is created when the page is first shown, long before
        // onStartPreview, and a callback added later is never told of it.
        mSurfaceHolder.addCallback(this);


    }


    private void initEvent() {
        mZoomIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: ZOOM_SMALL (1) becomes ZOOM_BIG (2) and the next click turns it back to
                // 1.
                mCurZoomType = mCurZoomType == ZOOM_SMALL ? ZOOM_BIG : ZOOM_SMALL;

                // The type flips on every click, but the icon and the callback follow only when a
                // listener is set, so a listener is needed for the icon to track the state.
                if (mZoomListener != null) {
                    setZoomResourse();
                    mZoomListener.zoomTypeChanged(mCurZoomType);
                }

            }
        });
    }

    /**
     * 设置放大和缩小的图片
     */
    private void setZoomResourse() {
        if (mCurZoomType == ZOOM_SMALL) {
            mZoomIv.setImageResource(R.drawable.icon_zoom_out_seal_sdk);
        }else{
            mZoomIv.setImageResource(R.drawable.icon_zoom_in_seal_sdk);
        }

    }

    /**
     * 开启预览
     */
    public void onStartPreview() {

        // surface 尚未创建时，等待 surfaceCreated 回调再打开相机
        if (hasSurfaceCreated) {
            openCamera();
        } else {
            mSurfaceHolder.addCallback(this);
            mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void openCamera() {
        CameraInterface.getInstance().doOpenCamera(mSurfaceHolder, 1.33f);
    }

    public void onStopCamera() {
        CameraInterface.getInstance().doStopCamera();
    }

    public void shutter() {
        CameraInterface.getInstance().doTakePicture();

    }


    /**
     * 当前是否为放大状态，是则恢复为缩小状态
     *
     * @return 调用前是否为放大状态
     */
    public boolean isZoomTypeBig() {
        // Example: when big, the call returns true and sets the type to small, so a second call
        // returns false. This lets a caller check the zoom state and shrink the view in one call.
        boolean isEnable = true;
        if (mCurZoomType == ZOOM_SMALL) {
            isEnable = false;
        } else {
            mCurZoomType = ZOOM_SMALL;
            if (mZoomListener != null) {
                setZoomResourse();
                mZoomListener.zoomTypeChanged(mCurZoomType);
            }

        }

        return isEnable;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only on the first creation after construction or after a destroy, so
        // repeated callbacks cannot open it twice.
        if (!hasSurfaceCreated) {
            hasSurfaceCreated = true;
            openCamera();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag lets the next surfaceCreated open the camera again, and makes
        // onStartPreview wait for that callback instead of opening on a surface that is gone.
        hasSurfaceCreated = false;

        CameraInterface.getInstance().doStopCamera();
    }

    public void setonZoomTypeChangeListener(onZoomTypeChangeListener listener) {
        this.mZoomListener = listener;
    }


}
