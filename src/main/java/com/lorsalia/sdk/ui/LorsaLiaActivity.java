/*
 * Runs one usage session of a Bluetooth seal. It reads four ids from the launching intent, loads
 * the authorization, the remaining count and the seal's Bluetooth id from the server, then
 * connects to that device. When the channel attaches, the camera preview starts and the count is
 * pushed to the device. Each count the device reports is logged to the server and triggers a
 * camera shot, whose photo is uploaded and tracked in a list shared with the upload view. mUsing,
 * mLeftCount and mAuthId tie these callbacks to the exit paths. Disconnect, low battery and
 * network loss each lock the device and show a dialog that finishes the activity.
 */
package com.lorsalia.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.base.BaseActivity;
import com.lorsalia.sdk.net.Router;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.net.retrofit.RetrofitRouter;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ConsumerWrapper;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;
import com.lorsalia.sdk.util.DisplayUtil;
import com.lorsalia.sdk.util.LorsaLiaConnecter;
import com.lorsalia.sdk.util.StatusUtil;
import com.lorsalia.sdk.util.ToastUtil;
import com.lorsalia.sdk.util.camera.CameraInterface;
import com.lorsalia.sdk.wedgit.CameraView;
import com.lorsalia.sdk.wedgit.dialog.BluetoothSearchDialog;
import com.lorsalia.sdk.wedgit.dialog.SealCompleteDialog;
import com.lorsalia.sdk.wedgit.dialog.ThemeDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Expects the four ARGUMENT_* extras in its launching intent. It returns RESULT_OK only after the
 * device has reported a use, or after the server confirms completion.
 */
public class LorsaLiaActivity extends BaseActivity {
    /**
     * Intent extra keys that checkAccount reads into mBusinessId, mDeviceNo, mAccount and mSealId,
     * which are then sent with the authorization request.
     */
    public static final String ARGUMENT_BUSINESSID = "businessId";
    public static final String ARGUMENT_DEVICE_NO = "deviceNo";
    public static final String ARGUMENT_ACCOUNT = "account";
    public static final String ARGUMENT_SEALID = "sealId";

    /**
     * Tag for every dialog this activity shows through the support fragment manager.
     */
    private static final String TAG = "QYSSealActivity";

    private Button mBtnLeft;
    private Button mBtnRight;
    private TextView mTvStartConnect;
    private CameraView mCameraView;
    private RelativeLayout mRelHeadHolder;
    private LinearLayout mLlCenterHolder;
    private FrameLayout mFmCameraHolder;
    private LinearLayout mLlBottomHolder;
    private TextView tvDescPreview;
    private TextView tvDescPreviewSubcontent;
    private PhotoUploadChooseView mPhotoUploadView;
    //印章信息
    private RelativeLayout mRelConnectedHolder;
    private TextView mTvSealName;
    private TextView mTvSealUseLeft;

    /**
     * Backing list for mPhotoUploadView, handed over by setData in initData. Entries are appended
     * here and changed in place, then update() redraws the view. hasPhotoUploading scans this list
     * for entries still UPLOADING.
     */
    private List<PhotoUploadBean> mPhotoLists = new ArrayList<>();

    // server
    private String mBusinessId;
    private String mDeviceNo;
    private String mAccount;
    private String mSealId;

    /**
     * Authorization id from getUsageCount's success. It is sent with every use log, photo upload
     * and completion request, so it stays null until that first request succeeds.
     */
    private String mAuthId;
    /**
     * Bluetooth identifier of the seal, returned by the server and passed to startScanBLE as the
     * device to look for.
     */
    private String mBluetoothNo;
    /**
     * Remaining uses. It is first set from the server, then overwritten by each count the device
     * reports. Zero hides the left button and makes the right button and the back confirmation
     * complete on the server.
     */
    private int mLeftCount;
    /**
     * Becomes true on the first count the device reports and never goes back to false. It decides
     * whether leaving returns RESULT_OK and whether the buttons wait for uploads.
     */
    private boolean mUsing;

    /**
     * Created lazily in startConnect. A non-null value also means a scan has already been started,
     * so it is set back to null once the device connects.
     */
    private BluetoothSearchDialog mConnectingDialog;

    private LorsaLiaConnecter mBluetoothController;
    /**
     * Set when the device connects; after that, startConnect no longer shows the search dialog.
     */
    private boolean hasConnected;
    /**
     * One-second timer started on network loss. It is disposed when a newer loss arrives or in
     * onDestroy.
     */
    private Disposable mDisconnectedDisposable;

    //用来判断从预览activity返回是否退出当前activity
    private boolean isRealOnPause = true;

    //当前网络状态
    private boolean currNetworkStatus = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qys_activity_qysbluetooth_seal);
        initActionBar();
        initViews();
        initData();
        initEvent();
    }

    private void initViews() {
        mCameraView = (CameraView) findViewById(R.id.cameraview);
        mRelHeadHolder = (RelativeLayout) findViewById(R.id.rel_head_holder);
        mLlBottomHolder = (LinearLayout) findViewById(R.id.ll_bottom_holder);
        mPhotoUploadView = (PhotoUploadChooseView) findViewById(R.id.photo_upload_view);
        mLlCenterHolder = (LinearLayout) findViewById(R.id.ll_center_holder);
        mFmCameraHolder = (FrameLayout) findViewById(R.id.fm_camera_holder);
        tvDescPreview = (TextView) findViewById(R.id.tv_desc_preview);
        tvDescPreviewSubcontent = (TextView) findViewById(R.id.tv_desc_preview_subcontent);
        mTvStartConnect = (TextView) findViewById(R.id.start_connect);
        mRelConnectedHolder = (RelativeLayout) findViewById(R.id.rel_connected_holder);
        mTvSealName = (TextView) findViewById(R.id.tv_seal_name);
        mTvSealUseLeft = (TextView) findViewById(R.id.tv_seal_use_count);
        mBtnLeft = (Button) findViewById(R.id.btn_left);
        mBtnRight = (Button) findViewById(R.id.btn_right);
    }

    private void initData() {
        // Called before any Router.getInstance() request in this class.
        Router.create(this, RetrofitRouter.class);
        String message = checkAccount();
        // A non-empty message stops setup and the dialog's only button finishes the activity.
        // mBluetoothController then stays null, which is why later paths check it for null before
        // use.
        if (!TextUtils.isEmpty(message)) {
            showErrorDialog(message);
            return;
        }
        // initBLE is called here and again in startConnect, which checks its return value.
        mBluetoothController = LorsaLiaConnecter.getInstance(this);
        mBluetoothController.initBLE();

        mPhotoUploadView.setData(mPhotoLists);
        // false because the device is not connected yet, so the server count is only shown, not
        // sent to the device.
        getUsageCount(false);
    }

    private String checkAccount() {
        // Copies the four intent extras into fields as a side effect and returns an empty message,
        // which initData treats as no error. A missing extra is stored as null.
        mBusinessId = getIntent().getStringExtra(ARGUMENT_BUSINESSID);
        mDeviceNo = getIntent().getStringExtra(ARGUMENT_DEVICE_NO);
        mAccount = getIntent().getStringExtra(ARGUMENT_ACCOUNT);
        mSealId = getIntent().getStringExtra(ARGUMENT_SEALID);
        return "";
    }

    /**
     * Non-cancelable notice whose single button finishes the activity; used for setup and
     * Bluetooth availability problems.
     */
    private void showErrorDialog(String message) {
        new ThemeDialog.Builder()
                .setTitle(getString(R.string.notice))
                .setMessage(message)
                .setNeutralButton(getString(R.string.theme_dialog_ok), new ThemeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                })
                .setCancelable(false)
                .build()
                .show(getSupportFragmentManager(), TAG);
    }

    private void initEvent() {
        mTvStartConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnect();
            }
        });
        // Each completed camera shot arrives here as a file path and is added to the upload list.
        CameraInterface.getInstance().setOnTakePhotoProgressListener(new CameraInterface.OnTakePhotoProgressListener() {
            @Override
            public void onComplete(String photoPath) {
                photoUpload(photoPath);
            }
        });
        // Tapping a thumbnail opens the full-screen preview; the reload action uploads the same
        // entry again.
        mPhotoUploadView.setOnItemClickListener(new PhotoUploadAdapter.OnItemClickListener() {
            @Override
            public void onDetailClick(int position, PhotoUploadBean node) {
                previewPhoto(position);
            }

            @Override
            public void onReloadClick(int position, PhotoUploadBean node) {
                photoReupload(node);
            }
        });

        // The camera view reports zoom changes: 1 restores the normal layout, and other values
        // switch to the full-screen preview.
        mCameraView.setonZoomTypeChangeListener(new CameraView.onZoomTypeChangeListener() {
            @Override
            public void zoomTypeChanged(int zoomType) {
                setCameraZoom(zoomType);
            }
        });

        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button ends the session without asking the server to complete it,
                // because finishSealUsage only locks the device and finishes. After a use, leaving
                // is blocked while any photo is still uploading.
                if (mUsing && hasPhotoUploading()) {
                    ToastUtil.show(LorsaLiaActivity.this, "请等待用印照片上传完成");
                    return;
                }
                SealCompleteDialog completeDialog = SealCompleteDialog.newInstance(getString(R.string.dialog_seal_sure_complete_this), getString(R.string.dialog_seal_complete_subtitle_this));
                completeDialog.show(getSupportFragmentManager(), TAG);
                completeDialog.setOnConfirmClickListener(new SealCompleteDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        finishSealUsage();
                    }
                });
            }
        });

        // The right button completes the session on the server. After a use, it first waits for
        // uploads. With zero uses left it completes at once, skipping the confirmation dialog;
        // otherwise the dialog's confirm calls completeSealUsage.
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUsing) {
                    //用印照片仍在上传时，提示等待上传完成
                    if (hasPhotoUploading()) {
                        ToastUtil.show(LorsaLiaActivity.this, "请等待用印照片上传完成");
                        return;
                    }
                    if (mLeftCount == 0) {
                        //如果剩余次数为零，直接请求后台完成用印
                        completeSealUsage();
                        return;
                    }
                }
                //提示确认之后结束用印
                SealCompleteDialog completeDialog = SealCompleteDialog.newInstance();
                completeDialog.show(getSupportFragmentManager(), TAG);
                completeDialog.setOnConfirmClickListener(new SealCompleteDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick() {
                        if (mUsing) {
                            completeSealUsage();
                        } else {
                            completeSealUsage();
                        }
                    }
                });
            }
        });
    }

    private void photoUpload(String filePath) {
        // The new entry is added as UPLOADING with 0 progress before the request starts, so
        // hasPhotoUploading already counts it and the list shows it at once.
        PhotoUploadBean photoUploadBean = new PhotoUploadBean();
        photoUploadBean.setFilePath(filePath);
        photoUploadBean.setStatus(UploadStatus.UPLOADING);
        photoUploadBean.setUploadProgress(0);
        mPhotoLists.add(photoUploadBean);
        mPhotoUploadView.update();
        uploadImage(photoUploadBean);
    }

    private void photoReupload(PhotoUploadBean photoUploadBean) {
        // Resets the same entry, which keeps its place in the list, and uploads its file again.
        photoUploadBean.setStatus(UploadStatus.UPLOADING);
        photoUploadBean.setUploadProgress(0);
        mPhotoUploadView.update();
        uploadImage(photoUploadBean);
    }

    private void previewPhoto(int pos) {
        // Cleared so that the onPause caused by opening the preview does not end the session;
        // onResume sets it back to true.
        isRealOnPause = false;
        Intent intent = new Intent(LorsaLiaActivity.this, QYSPhotoPreviewActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (PhotoUploadBean node : mPhotoLists) {
            paths.add(node.getFilePath());
        }
        // The preview receives all file paths in list order under "images" and the tapped index
        // under "position".
        intent.putExtra("images", paths);
        intent.putExtra("position", pos);
        startActivity(intent);
    }


    private void startConnect() {
        // The checks run in order: hardware support first, then whether Bluetooth is on. Either
        // failure shows a dialog that finishes the activity.
        boolean init = mBluetoothController.initBLE();
        if (!init) {
            showErrorDialog("当前手机不支持蓝牙");
            return;
        }
        if (!mBluetoothController.isBleOpen()) {
            showErrorDialog("蓝牙未打开");
            return;
        }
        // Scanning starts only when no dialog exists, that is on the first tap or after a
        // connection has cleared it. A later tap while still searching only shows the same dialog
        // again if it was closed.
        if (mConnectingDialog == null) {
            mConnectingDialog = BluetoothSearchDialog.getInstance();
            initBLE();
        }
        if (!hasConnected && !mConnectingDialog.isShowing())
            mConnectingDialog.show(getSupportFragmentManager(), TAG);
    }


    private void initBLE() {
        // Scans for the device named by mBluetoothNo, the value loaded by getUsageCount. The
        // callbacks below drive the rest of the session.
        mBluetoothController.startScanBLE(mBluetoothNo, new LorsaLiaConnecter.OnDevicesCallback() {
            @Override
            public void onDevicesConnect() {
                // Clearing the dialog reference lets a later startConnect build a new dialog and
                // scan again.
                hasConnected = true;
                if (mConnectingDialog != null && mConnectingDialog.isShowing()) {
                    mConnectingDialog.dismiss();
                    mConnectingDialog = null;
                }
            }

            @Override
            public void onDevicesNotFind() {
            }

            @Override
            public void onDevicesDisConnect() {
                handleDeviceDisConnect();
            }

            @Override
            public void onChannelAttached() {
                // Skipped once a disconnect has been handled, so no views or requests start behind
                // the error dialog.
                if (hasHandleBluetoothError) {
                    return;
                }
                // Shows the seal panel, restores the normal camera layout and starts the preview.
                // It then reloads the authorization with true, so the fresh count is sent to the
                // device.
                setupViews();
                setCameraZoom(1);
                mCameraView.onStartPreview();
                getUsageCount(true);
            }

            @Override
            public void onReceiveLeftCount(int leftCount) {
                mUsing = true;
                mLeftCount = leftCount;
                refreshOperateBtn();
                setLeftCount();
                sealUsageCallback();
                mCameraView.shutter();
            }

            @Override
            public void onReceiveBatteryLow() {
                handleBatteryLow();
            }
        });
    }

    private void setupViews() {
        // Swaps the connect prompt for the connected seal panel and refreshes the count label.
        mRelConnectedHolder.setVisibility(View.VISIBLE);
        mTvStartConnect.setVisibility(View.GONE);
        setLeftCount();
    }

    private void setLeftCount() {
        // The count is highlighted by position: the span starts len + 2 characters before the end,
        // so the formatted text must have exactly two characters after the number. For example, a
        // 10-character message with count 12 gives len 2 and start 6, so characters 6 and 7 are
        // colored and enlarged.
        String message = String.format(getString(R.string.seal_use_left), String.valueOf(mLeftCount));
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        int len = String.valueOf(mLeftCount).length();
        int start = message.length() - len - 2;
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.btn_normal));
        ssb.setSpan(span, start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With dip set to true the size is 18 dp, so the number scales with screen density.
        ssb.setSpan(new AbsoluteSizeSpan(18, true), start, start + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvSealUseLeft.setText(ssb);
    }

    /**
     * The label is refreshed from mLeftCount, while the leftCount argument is the value that
     * reaches the device.
     */
    private void sendUseCode(int leftCount) {
        setLeftCount();
        if (mBluetoothController != null) {
            mBluetoothController.setLeftCount(leftCount);
        }
    }

    private void refreshOperateBtn() {
        // Only hides the left button once uses run out; nothing here shows it again.
        if(mLeftCount==0){
            mBtnLeft.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms pause handling after returning from the preview or from any other pause.
        isRealOnPause = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is stopped on every pause. Unless the pause came from opening the preview,
        // the session also ends, which locks the device.
        if (mCameraView != null) {
            mCameraView.onStopCamera();
        }
        if (isRealOnPause)
            finishSealUsage();
    }

    @Override
    protected void onDestroy() {
        // Stops the camera, disconnects the device and cancels a pending network-loss timer.
        // Server requests were added to mCompositeDisposable instead.
        super.onDestroy();
        if (mCameraView != null) {
            mCameraView.onStopCamera();
        }
        if (mBluetoothController != null) {
            mBluetoothController.disConnect();
        }
        if (mDisconnectedDisposable != null && !mDisconnectedDisposable.isDisposed()) {
            mDisconnectedDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview is zoomed to full screen, the back press does nothing.
        if (!mCameraView.isZoomTypeBig()) {
            if (mUsing) {
                showBackConfirmDialog();
            } else {
                finishSealUsage();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key the same way as onBackPressed. It returns true so the default back
        // handling does not run, even when zoomed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!mCameraView.isZoomTypeBig()) {
                if (mUsing) {
                    showBackConfirmDialog();
                } else {
                    finishSealUsage();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showBackConfirmDialog() {
        // Only reached after a use. With uploads still running, the user must confirm: with zero
        // uses left, confirming completes on the server; otherwise it returns RESULT_OK and
        // finishes. With no uploads pending, it takes the normal finishSealUsage path.
        if (hasPhotoUploading()) {
            new ThemeDialog.Builder()
                    .setTitle(getString(R.string.notice))
                    .setMessage("用印照片正在上传,确定退出当前页面?")
                    .setNegativeButton(getString(R.string.cancle), null)
                    .setPositiveButton(getString(R.string.theme_dialog_ok), new ThemeDialog.OnClickListener() {
                        @Override
                        public void onClick() {
                            if (mLeftCount == 0) {
                                completeSealUsage();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }).build().show(getSupportFragmentManager(), TAG);
        } else {
            finishSealUsage();
        }
    }

    private boolean hasPhotoUploading() {
        // True if any entry is UPLOADING; an empty list gives false. FAILD and SUCCESS entries
        // don't count, so a failed upload does not block leaving.
        for (PhotoUploadBean photoUploadBean : mPhotoLists) {
            if (photoUploadBean.getStatus() == UploadStatus.UPLOADING) {
                return true;
            }
        }
        return false;
    }

    private void finishSealUsage() {
        // The null check covers a session whose setup stopped at the error dialog. RESULT_OK is
        // returned only once the device has reported a use.
        if (mBluetoothController != null) {
            mBluetoothController.lock();
        }
        if (mUsing) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onReceiveNetworkStatusChange(boolean currNetworkAvailable) {
        // Acts only on a real change, so repeated reports of the same state return early.
        // currNetworkStatus starts as true, so a first "available" report is ignored.
        if (currNetworkStatus != currNetworkAvailable) {
            currNetworkStatus = currNetworkAvailable;
        } else {
            return;
        }

        if (!currNetworkStatus) {
            // A newer loss replaces any pending timer, so only one dialog gets scheduled.
            if (mDisconnectedDisposable != null && !mDisconnectedDisposable.isDisposed()) {
                mDisconnectedDisposable.dispose();
            }

            if (mBluetoothController != null) {
                // Locks at once, then locks again after 1000 ms on the main thread before showing
                // the non-cancelable dialog. Its button finishes the activity, with RESULT_OK if
                // the seal was used.
                mBluetoothController.lock();
            }
            mDisconnectedDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            if (mBluetoothController != null) {
                                mBluetoothController.lock();
                            }
                            new ThemeDialog.Builder()
                                    .setTitle(getString(R.string.notice))
                                    .setMessage(getString(R.string.intelligent_usage_network_error))
                                    .setNeutralButton(getString(R.string.theme_dialog_ok), new ThemeDialog.OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            if (mUsing) {
                                                setResult(RESULT_OK);
                                            }
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .build()
                                    .show(getSupportFragmentManager(), TAG);
                        }
                    });
        }
    }

    private void setCameraZoom(int zoomType) {
        // 1 is the normal layout: toolbar, header, bottom bar, photo list and hints are shown. The
        // card gets 20 dp padding, 10 dp side margins, an 85 dp bottom margin and a white rounded
        // background, with a white light status bar. Any other value hides all of these and makes
        // the center area edge-to-edge black.
        if (zoomType == 1) {
            mActionBar.setVisibility(View.VISIBLE);
            mRelHeadHolder.setVisibility(View.VISIBLE);
            mLlBottomHolder.setVisibility(View.VISIBLE);
            mPhotoUploadView.setVisibility(View.VISIBLE);
            tvDescPreview.setVisibility(View.VISIBLE);
            tvDescPreviewSubcontent.setVisibility(View.VISIBLE);
            int margin = DisplayUtil.dp2px(this, 20.0F);
            mLlCenterHolder.setPadding(margin, margin, margin, margin);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlCenterHolder.getLayoutParams();
            params.leftMargin = margin / 2;
            params.rightMargin = margin / 2;
            params.bottomMargin = DisplayUtil.dp2px(this, 85.0F);
            mLlCenterHolder.setLayoutParams(params);
            mLlCenterHolder.setBackgroundResource(R.drawable.shape_white_r3);
            StatusUtil.setStatusBarLightMode(this, 0xffffffff);
        } else {
            StatusUtil.setStatusBarLightMode(this, 0xff000000);
            mActionBar.setVisibility(View.GONE);
            mRelHeadHolder.setVisibility(View.GONE);
            mLlBottomHolder.setVisibility(View.GONE);
            mPhotoUploadView.setVisibility(View.GONE);
            tvDescPreview.setVisibility(View.GONE);
            tvDescPreviewSubcontent.setVisibility(View.GONE);
            mLlCenterHolder.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLlCenterHolder.getLayoutParams();
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.bottomMargin = 0;
            mLlCenterHolder.setLayoutParams(params);
            mLlCenterHolder.setBackgroundColor(getResources().getColor(android.R.color.black));
        }
        // Both branches change the holder's size, so the camera view is refitted afterwards.
        resetCameraParams();
    }

    private void resetCameraParams() {
        // Delayed 100 ms so that mFmCameraHolder is measured after the visibility and margin
        // changes; a zero width or height skips the refit.
        mLlCenterHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                float cameraWidth;
                float cameraHeight;
                float layoutWidth;
                float layoutHeight;
                float layoutScale;
                float cameraScale;
                FrameLayout.LayoutParams params;
                layoutWidth = mFmCameraHolder.getMeasuredWidth();
                layoutHeight = mFmCameraHolder.getMeasuredHeight();
                if (layoutWidth > 0 && layoutHeight > 0) {
                    cameraWidth = layoutWidth;
                    // Fits a preview with a height-to-width ratio of 1.33 inside the holder. For a
                    // tall 1080x1920 holder, the ratio 1.78 > 1.33 gives width 1080, height 1436
                    // and a top margin of 241. For 1000x1000, it gives height 1000, width 751 and
                    // a left margin of 124.
                    cameraScale = 1.33f;
                    cameraHeight = cameraWidth * cameraScale;
                    layoutScale = layoutHeight / layoutWidth;
                    if (layoutScale > cameraScale) {
                        int margin = (int) ((layoutHeight - cameraHeight) / 2);
                        params = new FrameLayout.LayoutParams((int) cameraWidth, (int) cameraHeight);
                        params.topMargin = margin;
                        params.leftMargin = 0;
                        mCameraView.setLayoutParams(params);
                    } else {
                        cameraWidth = layoutHeight / cameraScale;
                        cameraHeight = layoutHeight;
                        int margin = (int) ((layoutWidth - cameraWidth) / 2);
                        params = new FrameLayout.LayoutParams((int) cameraWidth, (int) cameraHeight);
                        params.leftMargin = margin;
                        params.topMargin = 0;
                        mCameraView.setLayoutParams(params);
                    }
                }
            }
        }, 100);
    }

    /**
     * Shared by handleDeviceDisConnect and onChannelAttached, so the disconnect dialog appears
     * only once and a later attach does nothing.
     */
    private boolean hasHandleBluetoothError = false;

    private void handleDeviceDisConnect() {
        if (hasHandleBluetoothError) {
            return;
        }
        hasHandleBluetoothError = true;
        // Locks the device before the non-cancelable dialog, whose button finishes the activity
        // and returns RESULT_OK only if the seal was used.
        if (mBluetoothController != null) {
            mBluetoothController.lock();
        }
        new ThemeDialog.Builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.intelligent_usage_bluetooth_error))
                .setNeutralButton(getString(R.string.theme_dialog_ok), new ThemeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (mUsing) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                })
                .setCancelable(false)
                .build()
                .show(getSupportFragmentManager(), TAG);
    }

    /**
     * Makes the low-battery dialog a one-time event. It is separate from the disconnect flag, so
     * both dialogs can appear in one session.
     */
    private boolean hasHandleBatteryLow = false;

    private void handleBatteryLow() {
        if (hasHandleBatteryLow) {
            return;
        }
        hasHandleBatteryLow = true;
        if (mBluetoothController != null) {
            mBluetoothController.lock();
        }
        new ThemeDialog.Builder()
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.intelligent_usage_battery_error))
                .setNeutralButton(getString(R.string.theme_dialog_ok), new ThemeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        if (mUsing) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                })
                .setCancelable(false)
                .build()
                .show(getSupportFragmentManager(), TAG);
    }

    /**
     * The parameter hides the hasConnected field: true sends the loaded count to the device, and
     * false only shows it. Success stores the auth id, the Bluetooth id, the count and the seal
     * name. On failure, mLeftCount keeps its old value; on a first failure it is still 0, so
     * refreshOperateBtn hides the left button.
     */
    private void getUsageCount(final boolean hasConnected) {
        mProgressDialog.setMessage(getString(R.string.load_wait));
        mProgressDialog.show();
        Disposable disposable = Router.getInstance().getSealUseAuth(mBusinessId, mDeviceNo, mAccount, mSealId)
                .subscribe(new ConsumerWrapper<Body<SealAuthResponse>>() {
                    @Override
                    public void onSuccess(Body<SealAuthResponse> response) {
                        mProgressDialog.hide();
                        mAuthId = response.getResult().getAuth().getId();
                        mBluetoothNo = response.getResult().getSeal().getBluetooth();
                        mLeftCount = response.getResult().getAuth().getLeftCount();
                        mTvSealName.setText(response.getResult().getSeal().getName());
                        refreshOperateBtn();
                        if (hasConnected) {
                            sendUseCode(mLeftCount);
                        } else {
                            setLeftCount();
                        }
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        mProgressDialog.hide();
                        refreshOperateBtn();
                        ToastUtil.show(LorsaLiaActivity.this, errMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mProgressDialog.hide();
                        refreshOperateBtn();
                        ToastUtil.show(LorsaLiaActivity.this, throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Logs the count the device just reported against mAuthId. Success refreshes the buttons;
     * failure shows only a toast, and the session continues.
     */
    private void sealUsageCallback() {
        mProgressDialog.show();
        Disposable disposable = Router.getInstance().sendSealUseLog(mAuthId, mLeftCount)
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        mProgressDialog.hide();
                        refreshOperateBtn();
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        mProgressDialog.hide();
                        ToastUtil.show(LorsaLiaActivity.this, errMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mProgressDialog.hide();
                        ToastUtil.show(LorsaLiaActivity.this, throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }


    /**
     * Progress callbacks keep the entry UPLOADING and update its percentage, and success marks it
     * SUCCESS at 100. Both kinds of failure mark it FAILD at 0, so it no longer blocks
     * hasPhotoUploading and the reload action can retry it.
     */
    private void uploadImage(final PhotoUploadBean photoUploadBean) {
        final File file = new File(photoUploadBean.getFilePath());
        final ProgressRequestBody fileBody = new ProgressRequestBody(file, "image/*", new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                photoUploadBean.setStatus(UploadStatus.UPLOADING);
                photoUploadBean.setUploadProgress(percentage);
                mPhotoUploadView.update();
            }
        });

        Disposable disposable = Router.getInstance().sendSealPhotoBack(mAuthId, file, fileBody)
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        photoUploadBean.setStatus(UploadStatus.SUCCESS);
                        photoUploadBean.setUploadProgress(100);
                        mPhotoUploadView.update();
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        photoUploadBean.setStatus(UploadStatus.FAILD);
                        photoUploadBean.setUploadProgress(0);
                        mPhotoUploadView.update();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        photoUploadBean.setStatus(UploadStatus.FAILD);
                        photoUploadBean.setUploadProgress(0);
                        mPhotoUploadView.update();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Asks the server to complete the authorization for mBusinessId and mAuthId. Only success
     * returns RESULT_OK and finishes; failure keeps the activity open with a toast so the user can
     * try again.
     */
    private void completeSealUsage() {
        mProgressDialog.setMessage(getString(R.string.load_wait));
        mProgressDialog.show();
        Disposable disposable = Router.getInstance().sendSealComplete(mBusinessId, mAuthId)
                .subscribe(new ConsumerWrapper<Body>() {
                    @Override
                    public void onSuccess(Body response) {
                        mProgressDialog.hide();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailure(int errCode, String errMessage) {
                        mProgressDialog.hide();
                        ToastUtil.show(LorsaLiaActivity.this, errMessage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        mProgressDialog.hide();
                        ToastUtil.show(LorsaLiaActivity.this, throwable.getMessage());
                    }
                });
        mCompositeDisposable.add(disposable);
    }
}
