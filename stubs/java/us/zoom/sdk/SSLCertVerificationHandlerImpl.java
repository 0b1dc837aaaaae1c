// Stand-in for the Zoom SDK's SSLCertVerificationHandlerImpl (the vendor library is not served): the
// certificate event a certificate prompt is about, handed to a NetworkConnectionListener.
package us.zoom.sdk;

import com.zipow.videobox.ptapp.VerifyCertEvent;

public class SSLCertVerificationHandlerImpl {
    private final VerifyCertEvent mEvent;

    SSLCertVerificationHandlerImpl(VerifyCertEvent event) {
        mEvent = event;
    }
}
