// Stand-in for the YSX video meeting SDK's meeting service (com.chinamobile.ysx, served by no registry):
// starts and joins meetings. The meeting service can't be reached here: no meeting ever runs, the status
// stays idle, and every start or join is answered with a failure through its YSXMessageListener.
package com.chinamobile.ysx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class YSXMeetingService {
    /** The code a start or join gets: the meeting service can't be reached. */
    private static final int RESULT_SERVICE_UNAVAILABLE = 1;

    private final List<YSXMeetingServiceListener> listeners = new ArrayList<YSXMeetingServiceListener>();

    YSXMeetingService() {
    }

    public YSXMeetingStatus getMeetingStatus() {
        return YSXMeetingStatus.MEETING_STATUS_IDLE;
    }

    /**
     * Listeners hear status changes; with no meeting running there are none.
     */
    public void addListener(YSXMeetingServiceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startMeetingWithParams(Context context, String userId, int meetingType, String meetingNo,
                                       YSXStartMeetingParams4NormalUser params, YSXStartMeetingOptions options,
                                       YSXMessageListener listener) {
        listener.onCallBack(RESULT_SERVICE_UNAVAILABLE, "meeting service not available");
    }

    public void joinMeetingWithParams(Context context, String userId, String meetingNo, int meetingType,
                                      YSXJoinMeetingParams params, YSXJoinMeetingOptions options,
                                      YSXMessageListener listener) {
        listener.onCallBack(RESULT_SERVICE_UNAVAILABLE, "meeting service not available");
    }

    /**
     * 0: no meeting is running.
     */
    public long getCurrentMeetingNumber() {
        return 0;
    }

    /**
     * There is no running meeting to return to.
     */
    public void returnToMeeting(Context context) {
    }

    /**
     * There is no running meeting to leave.
     */
    public void leaveCurrentMeeting(boolean endMeeting) {
    }
}
