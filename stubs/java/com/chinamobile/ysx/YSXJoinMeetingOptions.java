// Stand-in for the YSX video meeting SDK's join options (com.chinamobile.ysx, served by no registry): which
// parts of the meeting screen to hide.
package com.chinamobile.ysx;

public class YSXJoinMeetingOptions {
    public boolean no_driving_mode;
    public boolean no_audio;
    public boolean no_video;
    public boolean no_invite;
}
