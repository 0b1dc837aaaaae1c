// Stand-in for Kinggrid's iAppOffice SDK (the SDK is not served): it would drive the enterprise WPS Office
// app (package com.kingsoft.moffice_pro) to edit a document under the licence key given to setCopyRight.
// The stand-in can verify no licence key, so it refuses every one: appOpen opens nothing, and the editing
// session ends at once, unsaved, with the SDK's com.kinggrid.iappoffice.close broadcast. The WPS app is not
// part of this build; where it is not installed, isWPSInstalled says so and appOpen broadcasts
// com.kinggrid.notfind.office instead. The document's settings go nowhere.
package com.kinggrid.iappoffice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IAppOffice {
    private static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";
    private static final String ACTION_CLOSE = "com.kinggrid.iappoffice.close";
    private static final String ACTION_NOT_FIND = "com.kinggrid.notfind.office";

    private final Context context;

    public IAppOffice(Context context) {
        this.context = context;
    }

    /** The licence key; none can be verified here, so it is refused. */
    public void setCopyRight(String copyRight) {
    }

    public void setEditMode(boolean editMode) {
    }

    public void init() {
    }

    public void unInit() {
    }

    public boolean isWPSInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WPS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setFileType(String fileType) {
    }

    public void setUserName(String userName) {
    }

    public void setFileName(String fileName) {
    }

    public void setSerialNumber(String serialNumber) {
    }

    public void setIsReviseMode(boolean reviseMode) {
    }

    public void setIsClearTrace(boolean clearTrace) {
    }

    public void setNeedUnProtectDocument(boolean needUnProtect, String password) {
    }

    /**
     * Opens nothing: the licence is refused, so the editing session closes unsaved. Without the WPS app,
     * com.kinggrid.notfind.office is broadcast instead.
     */
    public void appOpen(boolean newTask) {
        context.sendBroadcast(new Intent(isWPSInstalled() ? ACTION_CLOSE : ACTION_NOT_FIND));
    }
}
