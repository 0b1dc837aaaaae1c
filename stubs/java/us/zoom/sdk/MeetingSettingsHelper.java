// Stand-in for the Zoom SDK's MeetingSettingsHelper (the vendor library and the Zoom meeting service are not served):
// the helper ZoomSDK hands out for meeting settings. There are no meetings here.
package us.zoom.sdk;

public interface MeetingSettingsHelper {
}
