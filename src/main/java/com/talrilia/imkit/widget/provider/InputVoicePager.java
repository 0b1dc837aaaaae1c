package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilia.message.VoiceMessage;

import org.json.JSONObject;

import java.io.File;

import weaver.fw.com.weaverlibrary.R;

/**
 * 语音输入面板: 按住按钮录音, 松开发送语音消息, 手指上滑到按钮外松开则取消.
 * 录音为 AMR 文件, 保存在 files/voice/ 下.
 */
public class InputVoicePager {

    /**
     * 短于 1 秒的录音不发送.
     */
    private static final int MIN_DURATION_MS = 1000;
    /**
     * 最长 60 秒, 到时自动结束并发送.
     */
    private static final int MAX_DURATION_MS = 60 * 1000;

    private final InputProvider mProvider;
    private final Context mContext;
    private final TextView mRecordButton;
    private final TextView mHint;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private boolean mCancel;

    public InputVoicePager(View layout, InputProvider provider) {
        mProvider = provider;
        mContext = layout.getContext();
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());

        FrameLayout root = new FrameLayout(mContext);
        mHint = new TextView(mContext);
        mHint.setTextColor(Color.parseColor("#999999"));
        mHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHint.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        hintParams.topMargin = 16 * dp;
        root.addView(mHint, hintParams);

        mRecordButton = new TextView(mContext);
        mRecordButton.setGravity(Gravity.CENTER);
        mRecordButton.setTextColor(Color.WHITE);
        mRecordButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRecordButton.setText(mContext.getString(R.string.rc_voice_press_to_input));
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(Color.parseColor("#2A7CE8"));
        mRecordButton.setBackgroundDrawable(bg);
        root.addView(mRecordButton, new FrameLayout.LayoutParams(110 * dp, 110 * dp, Gravity.CENTER));

        mRecordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        boolean outside = event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight();
                        setCancel(outside);
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(mCancel);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(true);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        if (layout instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) layout;
            group.removeAllViews();
            group.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void setCancel(boolean cancel) {
        if (mRecorder == null || cancel == mCancel) {
            return;
        }
        mCancel = cancel;
        mHint.setText(cancel ? mContext.getString(R.string.rc_voice_cancel) : "");
        mRecordButton.setText(mContext.getString(cancel ? R.string.rc_voice_cancel : R.string.rc_voice_release_to_send));
    }

    private void startRecord() {
        mCancel = false;
        File dir = new File(mContext.getFilesDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mFile = new File(dir, System.currentTimeMillis() + ".amr");
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.setMaxDuration(MAX_DURATION_MS);
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord(false);
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            mRecordButton.setText(mContext.getString(R.string.rc_voice_release_to_send));
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            mFile.delete();
            Toast.makeText(mContext, mContext.getString(R.string.rc_voice_failure), Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                // stop() throws when nothing was recorded yet; the file is then unusable anyway.
                mCancel = true;
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecord(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        long duration = System.currentTimeMillis() - mStartTime;
        releaseRecorder();
        cancel = cancel || mCancel;
        mHint.setText("");
        mRecordButton.setText(mContext.getString(R.string.rc_voice_press_to_input));
        if (cancel) {
            mFile.delete();
            return;
        }
        if (duration < MIN_DURATION_MS) {
            mFile.delete();
            Toast.makeText(mContext, mContext.getString(R.string.rc_voice_short), Toast.LENGTH_SHORT).show();
            return;
        }
        mProvider.publish(obtainVoiceMessage(Uri.fromFile(mFile), (int) Math.min(duration, MAX_DURATION_MS) / 1000));
    }

    /**
     * 语音消息: 本地文件 uri 和时长(秒).
     */
    static VoiceMessage obtainVoiceMessage(Uri uri, int duration) {
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.toString());
            json.put("duration", duration);
            return new VoiceMessage(json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            VoiceMessage message = new VoiceMessage();
            message.setUri(uri);
            return message;
        }
    }
}
