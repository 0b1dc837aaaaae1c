// Stand-in for WPS Office's AIDL interface Window (the WPS Office app and its SDK are not served): the
// window a document is shown in.
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface Window {
    View getView() throws RemoteException;
}
