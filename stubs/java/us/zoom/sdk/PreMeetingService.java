// Stand-in for the Zoom SDK's PreMeetingService (the vendor library and the Zoom meeting service are not served):
// the service ZoomSDK hands out for scheduling meetings. There are no meetings here.
package us.zoom.sdk;

public interface PreMeetingService {
}
