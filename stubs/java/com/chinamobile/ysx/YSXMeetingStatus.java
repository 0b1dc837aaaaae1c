// Stand-in for the YSX video meeting SDK's meeting status (com.chinamobile.ysx, served by no registry).
package com.chinamobile.ysx;

public enum YSXMeetingStatus {
    MEETING_STATUS_IDLE
}
