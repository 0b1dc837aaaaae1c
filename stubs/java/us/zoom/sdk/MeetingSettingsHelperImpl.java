// Stand-in for the Zoom SDK's MeetingSettingsHelperImpl (the vendor library and the Zoom meeting service
// are not served): the MeetingSettingsHelper ZoomSDK creates.
package us.zoom.sdk;

class MeetingSettingsHelperImpl implements MeetingSettingsHelper {
}
