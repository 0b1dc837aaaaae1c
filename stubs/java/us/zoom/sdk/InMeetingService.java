// Stand-in for the Zoom SDK's InMeetingService (the vendor library and the Zoom meeting service are not served):
// the service ZoomSDK hands out for controlling a running meeting. There are no meetings here.
package us.zoom.sdk;

public interface InMeetingService {
}
