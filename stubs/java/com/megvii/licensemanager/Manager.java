// Stand-in for Megvii's licence manager (the Megvii face SDK is not served): licence checks stay in force,
// and here they always refuse. takeLicenseFromNetwork would fetch a licence from Megvii's licence server;
// there is none, so no licence is ever granted to the registered licence managers.
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;
import java.util.List;

public class Manager {
    private final Context context;
    private final List<LivenessLicenseManager> licenseManagers = new ArrayList<LivenessLicenseManager>();

    public Manager(Context context) {
        this.context = context;
    }

    public void registerLicenseManager(LivenessLicenseManager licenseManager) {
        licenseManagers.add(licenseManager);
    }

    /**
     * Asks the licence server for a licence for this device's uuid. No licence server is reachable,
     * so every registered manager keeps no licence (checkCachedLicense stays 0).
     */
    public void takeLicenseFromNetwork(String uuid) {
        for (LivenessLicenseManager licenseManager : licenseManagers) {
            licenseManager.refuse();
        }
    }
}
