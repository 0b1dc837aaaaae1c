// Stand-in for WPS Office's AIDL interface Document (the WPS Office app and its SDK are not served): an
// open document in the WPS app.
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface Document {
    /** Removes the document's protection with its password. */
    void unprotect(String password) throws RemoteException;

    Window getActiveWindow() throws RemoteException;
}
