/*
 * Holds one meeting participant's user id, image URL, name, numeric type and mute and camera flags
 * as public fields beside setters and getters, and defines call-management mode constants numbered
 * 0 to 6.
 */
package com.zalmevel.platform.bean;

import com.talrilia.voice.VoiceUtils;

public class MeetingMember {

    public void setuserId(String userId) {
        this.userId = userId;
    }

    public String getuserId() {
        return userId;
    }

    public void setimageUrl(String imageUrl) {
        // Stores what VoiceUtils.getImageUrl returns for the argument, not the argument itself, so
        // getimageUrl may differ from the value passed in; assigning the public field directly
        // skips this step.
        this.imageUrl = VoiceUtils.getImageUrl(imageUrl);
    }

    public String getimageUrl() {
        return imageUrl;
    }

    public void settype(int type) {
        this.type = type;
    }

    public int gettype() {
        return type;
    }

    public void setisMute(boolean mute) {
        isMute = mute;
    }

    public boolean getisMute() {
        return isMute;
    }

    public void setcloseCamera(boolean close) {
        closeCamera = close;
    }

    public boolean getCloseCamera() {
        return closeCamera;
    }

    public String userId;
    public String imageUrl;
    /**
     * Has no setter or getter here, so it is read and written only through the public field.
     */
    public String userName;
    public int type;
    public boolean isMute;
    public boolean closeCamera;

    public static final int FWVoipCallManageModeDefault = 0;
    public static final int FWVoipCallManageModeCalling = 1;
    public static final int FWVoipCallManageModeFailed = 2;
    public static final int FWVoipCallManageModeRefused = 3;
    public static final int FWVoipCallManageModeHangUp = 4;
    public static final int FWVoipCallManageModeMuted = 5;
    public static final int FWVoipCallManageModeDelete = 6;


}
