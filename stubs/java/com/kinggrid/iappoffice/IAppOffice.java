// Stand-in for Kinggrid's iAppOffice SDK (the SDK is not served): it drives the enterprise WPS Office app
// (package com.kingsoft.moffice_pro) to edit a document, and turns WPS's save/close broadcasts into its
// own com.kinggrid.iappoffice.save/close broadcasts. The WPS app itself is not part of this build; where
// it is not installed, isWPSInstalled says so and nothing is opened.
package com.kinggrid.iappoffice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class IAppOffice {
    private static final String WPS_PACKAGE = "com.kingsoft.moffice_pro";
    private static final String WPS_OPEN_ACTIVITY = "cn.wps.moffice.documentmanager.PreStartActivity2";
    private static final String WPS_AFTER_SAVED = "cn.wps.moffice.broadcast.AfterSaved";
    private static final String WPS_AFTER_CLOSED = "cn.wps.moffice.broadcast.AfterClosed";
    private static final String ACTION_SAVE = "com.kinggrid.iappoffice.save";
    private static final String ACTION_CLOSE = "com.kinggrid.iappoffice.close";
    private static final String ACTION_NOT_FIND = "com.kinggrid.notfind.office";

    private final Context context;
    private String copyRight;
    private boolean editMode;
    private String fileType;
    private String userName;
    private String fileName;
    private String serialNumber;
    private boolean reviseMode;
    private boolean clearTrace;
    private boolean needUnProtect;
    private String protectPassword;
    private BroadcastReceiver wpsReceiver;

    public IAppOffice(Context context) {
        this.context = context;
    }

    public void setCopyRight(String copyRight) {
        this.copyRight = copyRight;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Starts listening for the WPS app's save and close broadcasts. */
    public void init() {
        if (wpsReceiver != null) {
            return;
        }
        wpsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (WPS_AFTER_SAVED.equals(intent.getAction())) {
                    context.sendBroadcast(new Intent(ACTION_SAVE));
                } else if (WPS_AFTER_CLOSED.equals(intent.getAction())) {
                    context.sendBroadcast(new Intent(ACTION_CLOSE));
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WPS_AFTER_SAVED);
        filter.addAction(WPS_AFTER_CLOSED);
        context.registerReceiver(wpsReceiver, filter);
    }

    /** Stops listening for the WPS app's broadcasts. */
    public void unInit() {
        if (wpsReceiver != null) {
            context.unregisterReceiver(wpsReceiver);
            wpsReceiver = null;
        }
    }

    public boolean isWPSInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WPS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The extension, with its leading dot, e.g. ".docx". */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The full path of the file to open. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setIsReviseMode(boolean reviseMode) {
        this.reviseMode = reviseMode;
    }

    public void setIsClearTrace(boolean clearTrace) {
        this.clearTrace = clearTrace;
    }

    public void setNeedUnProtectDocument(boolean needUnProtect, String password) {
        this.needUnProtect = needUnProtect;
        this.protectPassword = password;
    }

    /**
     * Opens the file in the WPS app with the settings made; newTask starts it in its own task. Without
     * the WPS app, com.kinggrid.notfind.office is broadcast instead.
     */
    public void appOpen(boolean newTask) {
        if (!isWPSInstalled()) {
            context.sendBroadcast(new Intent(ACTION_NOT_FIND));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("OpenMode", editMode ? "EditMode" : "ReadOnly");
        bundle.putBoolean("SendSaveBroad", true);
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putString("ThirdPackage", context.getPackageName());
        bundle.putString("UserName", userName);
        bundle.putString("SerialNumberOther", serialNumber);
        bundle.putBoolean("EnterReviseMode", reviseMode);
        bundle.putBoolean("ClearTrace", clearTrace);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(WPS_PACKAGE, WPS_OPEN_ACTIVITY);
        intent.setData(Uri.fromFile(new File(fileName)));
        intent.putExtras(bundle);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
