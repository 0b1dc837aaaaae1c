// Stand-in for the Zoom SDK's PreMeetingServiceImpl (the vendor library and the Zoom meeting service are
// not served): the PreMeetingService ZoomSDK creates. It schedules no meetings.
package us.zoom.sdk;

class PreMeetingServiceImpl implements PreMeetingService {
    private final ZoomSDK mZoomSDK;

    PreMeetingServiceImpl(ZoomSDK zoomSDK) {
        mZoomSDK = zoomSDK;
    }
}
