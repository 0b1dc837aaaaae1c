// Stand-in for AppUtils of blankj's utilcode (com.blankj:utilcode): the only served build (1.30.7) is built on
// androidx, and its launchApp fails here for want of androidx classes (NoClassDefFoundError), as it would in this
// support-library app. launchApp does what utilcode's does: it starts the launcher activity of the package in a new
// task from the application, and does nothing when the package has none.
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public final class AppUtils {
    private AppUtils() {
    }

    public static void launchApp(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            return;
        }
        Application app = application();
        Intent launch = app == null ? null : app.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            Log.e("AppUtils", "Didn't exist launcher activity.");
            return;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(launch);
    }

    /** The running application, found the way utilcode finds it when it was not handed one. */
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
