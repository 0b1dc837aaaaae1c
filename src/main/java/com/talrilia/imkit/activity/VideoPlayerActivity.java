package com.talrilia.imkit.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalmevel.platform.BaseActivity;

import java.io.File;

/**
 * 播放视频: 本地已有 "video_path" 文件时播放本地文件, 否则播放 "url".
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("video_name");
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }
        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        layout.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);

        String path = getIntent().getStringExtra("video_path");
        String url = getIntent().getStringExtra("url");
        Uri uri = null;
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            uri = Uri.fromFile(new File(path));
        } else if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        if (uri == null) {
            finish();
            return;
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
