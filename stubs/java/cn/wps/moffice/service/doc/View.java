// Stand-in for WPS Office's AIDL interface View (the WPS Office app and its SDK are not served): the view
// settings of a document window.
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface View {
    /** Shows or hides tracked revisions and comments. */
    void putShowRevisionsAndComments(boolean show) throws RemoteException;
}
