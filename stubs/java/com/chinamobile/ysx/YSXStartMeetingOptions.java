// Stand-in for the YSX video meeting SDK's start options (com.chinamobile.ysx, served by no registry): which
// parts of the meeting screen to hide.
package com.chinamobile.ysx;

public class YSXStartMeetingOptions {
    public boolean no_titlebar;
    public boolean no_bottom_toolbar;
    public boolean no_share;
    public boolean no_video;
    public boolean no_disconnect_audio;
    public boolean no_invite;
}
