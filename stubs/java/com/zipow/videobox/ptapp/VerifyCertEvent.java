// Stand-in for the Zoom SDK's VerifyCertEvent (the vendor library is not served): a server certificate
// the meeting engine asks the app to confirm. The stand-in makes no connections, so none is ever raised.
package com.zipow.videobox.ptapp;

import java.security.cert.Certificate;

public class VerifyCertEvent {
    /** The certificate in question. */
    public Certificate cert_item_;
}
