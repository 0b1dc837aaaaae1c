// Stand-in for the YSX video meeting SDK's start parameters for a signed-in user (com.chinamobile.ysx,
// served by no registry).
package com.chinamobile.ysx;

public class YSXStartMeetingParams4NormalUser {
    public String meetingNo;
}
