package com.talrilia.imkit;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * 语音消息播放（同一时间只播放一条）
 */
public class AudioPlayManager {

    private static AudioPlayManager sInstance;

    private MediaPlayer mMediaPlayer;
    private Uri mPlayingUri;

    public static synchronized AudioPlayManager getInstance() {
        if (sInstance == null)
            sInstance = new AudioPlayManager();
        return sInstance;
    }

    /** 播放语音，先停止正在播放的 */
    public void startPlay(Context context, Uri audioUri) {
        stopPlay();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(context, audioUri);
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlay();
                }
            });
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mPlayingUri = audioUri;
        } catch (Exception e) {
            e.printStackTrace();
            stopPlay();
        }
    }

    /** 正在播放的语音，没有时为 null */
    public Uri getPlayingUri() {
        return mPlayingUri;
    }

    public void stopPlay() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPlayingUri = null;
    }
}
