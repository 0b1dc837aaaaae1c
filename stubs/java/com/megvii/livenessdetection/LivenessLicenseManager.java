// Stand-in for Megvii's liveness licence manager (the Megvii face SDK is not served): the licence check
// stays in force and always refuses, since no licence can be obtained here.
package com.megvii.livenessdetection;

import android.content.Context;

public class LivenessLicenseManager {
    private final Context context;
    /** Expiry time of the cached licence in seconds; 0 means there is no licence. */
    private long licenseExpiry;

    public LivenessLicenseManager(Context context) {
        this.context = context;
    }

    /** Returns the expiry of the cached licence, or 0 when there is none: here always 0. */
    public long checkCachedLicense() {
        return licenseExpiry;
    }

    /** Called by the licence Manager when the licence request was refused. */
    public void refuse() {
        licenseExpiry = 0;
    }
}
