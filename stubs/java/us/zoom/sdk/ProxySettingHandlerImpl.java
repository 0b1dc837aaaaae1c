// Stand-in for the Zoom SDK's ProxySettingHandlerImpl (the vendor library is not served): the proxy a
// proxy-setting prompt is about, handed to a NetworkConnectionListener.
package us.zoom.sdk;

public class ProxySettingHandlerImpl {
    private String mProxyHost;
    private int mProxyPort;
    private String mProxyDescription;

    void setProxyHost(String host) {
        mProxyHost = host;
    }

    void setProxyPort(int port) {
        mProxyPort = port;
    }

    void setProxyDescription(String description) {
        mProxyDescription = description;
    }
}
