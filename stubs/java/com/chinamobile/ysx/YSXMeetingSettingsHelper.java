// Stand-in for the YSX video meeting SDK's meeting settings (com.chinamobile.ysx, served by no registry):
// keeps the settings the app sets for the meetings it starts or joins.
package com.chinamobile.ysx;

public class YSXMeetingSettingsHelper {
    private boolean autoConnectVoIP;
    private boolean muteMyMicrophone;
    private boolean turnOffMyVideo;
    private boolean showMeetingNotificationDisabled;

    YSXMeetingSettingsHelper() {
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean enabled) {
        autoConnectVoIP = enabled;
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean enabled) {
        muteMyMicrophone = enabled;
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean enabled) {
        turnOffMyVideo = enabled;
    }

    public void disableShowMeetingNotification(boolean disabled) {
        showMeetingNotificationDisabled = disabled;
    }
}
