// Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc): the audio and video engine, whose native
// library cannot load here (no media device or media service either). Each call is answered with 0
// (success) as the SDK does, a join without a channel name with -2 (invalid argument); no media flows.
// CreateRendererView gives a plain SurfaceView.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private static RtcEngine instance;

    protected RtcEngine() {
    }

    /** One engine per process, as in the SDK; null without a context. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new RtcEngine();
        }
        return instance;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return context == null ? null : new SurfaceView(context);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -2;
        }
        return 0;
    }

    public int leaveChannel() {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
