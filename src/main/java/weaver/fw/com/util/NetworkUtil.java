/*
 * Reports the device's active network from the application's ConnectivityManager. isNetConnect
 * gives a yes or no answer, and getNetType turns the same network info into a short label: "WiFi",
 * "2G", "3G", "4G" or "无网". A network that is still connecting counts as connected in both
 * methods.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import weaver.fw.com.WeaverApplication;

public class NetworkUtil {

    public static boolean isNetConnect() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) WeaverApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // A missing active network, as in airplane mode, yields null and so false; a link that is
        // only connecting yields true.
        return (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting());
    }

    public static String getNetType() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) WeaverApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnectedOrConnecting()) {
            switch (mNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WiFi";
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes not listed below fall to default and report "无网", the same
                    // as no network; for example, a NETWORK_TYPE_HSDPA connection returns "无网"
                    // even though it is connected.
                    switch (mNetworkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "4G";
                        default:
                            return "无网";
                    }
                // Every branch of the inner switch returns, so TYPE_MOBILE never falls through to
                // here; the raw type values 6 and 9 are reported as "WiFi".
                case 6:
                case 9:
                    return "WiFi";
                default:
                    return "无网";
            }
        } else {
            // The same label is used for no active network as for unrecognised types, so callers
            // cannot tell these cases apart.
            return "无网";
        }
    }

}
