// Stand-in for the Zoom SDK's AccoutServiceImpl (the vendor library and the Zoom account service are not
// served): the AccountService ZoomSDK creates.
package us.zoom.sdk;

class AccoutServiceImpl implements AccountService {
}
