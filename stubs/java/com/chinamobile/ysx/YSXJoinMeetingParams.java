// Stand-in for the YSX video meeting SDK's join parameters (com.chinamobile.ysx, served by no registry).
package com.chinamobile.ysx;

public class YSXJoinMeetingParams {
    public String meetingNo;
    public String displayName;
    public String password;
}
