// Stand-in for the Zoom SDK's InMeetingServiceImpl (the vendor library and the Zoom meeting service are
// not served): the InMeetingService ZoomSDK creates. No meeting ever runs.
package us.zoom.sdk;

class InMeetingServiceImpl implements InMeetingService {
}
