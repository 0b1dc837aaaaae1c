// Stand-in for the Zoom SDK's MeetingServiceImpl (the vendor library and the Zoom meeting service are not
// served): the MeetingService ZoomSDK creates. It offers no meetings.
package us.zoom.sdk;

class MeetingServiceImpl implements MeetingService {
    private final ZoomSDK mZoomSDK;

    MeetingServiceImpl(ZoomSDK zoomSDK) {
        mZoomSDK = zoomSDK;
    }
}
