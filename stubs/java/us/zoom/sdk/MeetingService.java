// Stand-in for the Zoom SDK's MeetingService (the vendor library and the Zoom meeting service are not served):
// the service ZoomSDK hands out for starting and joining meetings. There are no meetings here.
package us.zoom.sdk;

public interface MeetingService {
}
