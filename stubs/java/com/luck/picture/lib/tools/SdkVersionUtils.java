// Stand-in for PictureSelector's SdkVersionUtils (com.luck.picture.lib; the served builds are androidx-based
// and lack checkedAndroid_Q): whether the device runs Android Q (API 29) or later, where picked media are
// used through copies in app storage.
package com.luck.picture.lib.tools;

import android.os.Build;

public final class SdkVersionUtils {
    private SdkVersionUtils() {
    }

    public static boolean checkedAndroid_Q() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
