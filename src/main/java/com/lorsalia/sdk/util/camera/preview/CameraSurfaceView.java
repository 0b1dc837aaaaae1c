/*
 * Sets up a preview SurfaceView whose holder uses push buffers and JPEG format, and registers the
 * view as that holder's callback. The created and changed callbacks only log; destruction stops
 * the camera through the CameraInterface singleton. Other code gets the holder through
 * getSurfaceHolder to give it to the camera.
 */
package com.lorsalia.sdk.util.camera.preview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorsalia.sdk.util.camera.CameraInterface;

/**
 * 照相机预览页面
 */

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	

	private static final String TAG = "camerapreview";
	private SurfaceHolder mSurfaceHolder;
	private Context mContext;




	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.setFormat(ImageFormat.JPEG);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A holder can carry several callbacks, so CameraView can register its own on this same
		// holder and both are told of each surface event.
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "surfaceCreated...");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(TAG, "surfaceChanged...");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "surfaceDestroyed...");
		// Stops the camera as soon as the surface it draws into goes away, whether or not the
		// owning page has stopped it.
		CameraInterface.getInstance().doStopCamera();
	}
	
	public SurfaceHolder getSurfaceHolder(){
		return mSurfaceHolder;
	}
	
}
