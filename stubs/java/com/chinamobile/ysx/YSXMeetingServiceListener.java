// Stand-in for the YSX video meeting SDK's meeting status listener (com.chinamobile.ysx, served by no
// registry).
package com.chinamobile.ysx;

public interface YSXMeetingServiceListener {
    void onMeetingStatusChanged(YSXMeetingStatus status, int errorCode, int internalErrorCode);
}
