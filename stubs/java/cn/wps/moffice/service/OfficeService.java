// Stand-in for WPS Office's AIDL interface OfficeService (the WPS Office app and its SDK are not served):
// the service the enterprise WPS app exposes for opening documents. Stub follows the AIDL pattern, so an
// in-process implementation is found through queryLocalInterface. The WPS app's wire protocol is not
// rebuilt: a binder from another process gets a proxy whose calls fail with RemoteException.
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;

public interface OfficeService extends IInterface {

    /** Opens the Word document at path with its password; intent carries the WPS open settings. */
    Document openWordDocument(String path, String password, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements OfficeService {
        private static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OfficeService) {
                return (OfficeService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements OfficeService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Document openWordDocument(String path, String password, Intent intent) throws RemoteException {
                throw new RemoteException("The WPS Office service protocol is not available here");
            }
        }
    }
}
