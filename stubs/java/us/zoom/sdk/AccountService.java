// Stand-in for the Zoom SDK's AccountService (the vendor library and the Zoom meeting service are not served):
// the service ZoomSDK hands out for the signed-in Zoom account. No one signs in here.
package us.zoom.sdk;

public interface AccountService {
}
