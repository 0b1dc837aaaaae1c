/*
 * Shows a caller card over other apps while a call rings and removes it when the call state moves
 * on. On RINGING it looks up the number through CallDateManager. If overlay permission is granted
 * and the number is non-empty, it adds a PhoneInterceptCustomView to the WindowManager. OFFHOOK,
 * IDLE and any other state detach that view if one is attached. touchView and mWinMgr are shared
 * across callbacks, and showWindow adds nothing while touchView is set, so repeated RINGING
 * callbacks do not stack cards. checkFloatPermission picks its permission check by API level.
 */
package com.zalmevel.platform;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalmevel.platform.util.CallDateManager;
import com.zalmevel.platform.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.weaverlibrary.R;

/**
 * 自定义的 ：监听电话的状态改变
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    private static final String TAG = "devuser_CustomPhoneStateListener";

    private PhoneInterceptCustomView touchView;
    private WindowManager mWinMgr;
    private DisplayMetrics dm = new DisplayMetrics();
    /**
     * Set when the line goes off-hook and cleared when the line returns to idle.
     */
    private boolean isOutingCall = false;    //表示去电
    private Context context;

    public CustomPhoneStateListener(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                try {

                    LogUtils.showErrorLog(TAG, "挂掉电话，CALL_STATE_IDLE=" + state + "==isOutingCall : " + isOutingCall);
                    // Clearing the flag here means a card raised by a later ring is created with
                    // isOutingCall false.
                    isOutingCall = false;
                    //移除悬浮窗口
                    if (null != mWinMgr && null != touchView) {
                        // Nulling touchView after removal lets the next ring create a fresh card.
                        mWinMgr.removeView(touchView);
                        touchView = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (null != mWinMgr && null != touchView) {
                        mWinMgr.removeView(touchView);
                        touchView = null;
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                // 来电时按号码从通话资料中查出来电人，显示来电信息
                Map<String, String> caller = CallDateManager.getManger().getCallData(incomingNumber);
                showWindow(incomingNumber, caller.get("base_user_name"), caller.get("deptlist"), context);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                try {
                    isOutingCall = true;
                    LogUtils.showErrorLog(TAG, "接通电话的状态， phoneNumber ： " + incomingNumber + "==isOutingCall : " + isOutingCall);
                    if (null != mWinMgr && null != touchView) {
                        mWinMgr.removeView(touchView);
                        touchView = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (null != mWinMgr && null != touchView) {
                        mWinMgr.removeView(touchView);
                        touchView = null;
                    }
                }
                break;
            default:
                try {
                    LogUtils.showErrorLog(TAG, "默认 ，default state=" + state + "==isOutingCall : " + isOutingCall);
                    if (null != mWinMgr && null != touchView) {
                        mWinMgr.removeView(touchView);
                        touchView = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (null != mWinMgr && null != touchView) {
                        mWinMgr.removeView(touchView);
                        touchView = null;
                    }
                }
                break;
        }

    }

    /**
     *
     * @param phoneNumber 拦截的电话号码
     * @param name 拦截的用户名称
     */
    private void showWindow(final String phoneNumber,String name,String jobInfo, Context context) {
        // Without overlay permission or with an empty number, no window is created and no field
        // changes.
        if (!checkFloatPermission(WeaverApplication.application)) {
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        if (null == touchView) {
            // The WindowManager is taken from the application context, because the card is an
            // overlay window rather than part of an activity.
            mWinMgr = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Display defaultDisplay = mWinMgr.getDefaultDisplay();
            defaultDisplay.getMetrics(dm);
            if (Build.VERSION.SDK_INT < 17) {
                defaultDisplay.getMetrics(dm);
            } else {
                // From API 17 on, getRealMetrics reports the full display including system bar
                // areas; the earlier getMetrics call covers older versions.
                defaultDisplay.getRealMetrics(dm);
            }
            int screenWidth, screenHeight;
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input stays with the app beneath; not touch-modal, so touches
            // outside the card pass through; and shown over the lock screen.
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            // With x and y at 0, full width and wrapped height, the card is a banner along the top
            // edge.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            WeaverApplication.application.getResources().getDimensionPixelSize(R.dimen.rdo2);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.x = 0;
            layoutParams.y = 0;
            // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlays; TYPE_PHONE is
            // used below that.
            if (Build.VERSION.SDK_INT >= 26) {//8.0新特性
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }

            touchView = new PhoneInterceptCustomView(context);
            // The state passed is whatever the last OFFHOOK or IDLE callback set.
            touchView.setCurrentPhoneState(isOutingCall);//显示窗口设置状态
            touchView.displayView(phoneNumber,name,jobInfo);
            mWinMgr.addView(touchView, layoutParams);
        }

    }

    /**
     * 检测 悬浮窗口权限
     *
     * @param context
     * @return
     */
    public static boolean checkFloatPermission(Context context) {
        // Below API 19 the check always passes. From 19 to 22 it reads AppOpsManager by
        // reflection, from 23 to 25 it uses Settings.canDrawOverlays, and from 26 on it calls
        // checkOpNoThrow for the system-alert-window op.
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 23) {
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // APP_OPS_SERVICE is static, so the argument to get is ignored; a non-String value
                // makes the check fail.
                Object object = field.get(clazz);
                if (!(object instanceof String)) {
                    return false;
                }
                String serviceName = (String) object;
                Object appOps = clazz.getMethod("getSystemService", String.class).invoke(context, serviceName);
                Class appOpsClass = Class.forName("android.app.AppOpsManager");

                Field modeAllowed = appOpsClass.getDeclaredField("MODE_ALLOWED");
                modeAllowed.setAccessible(true);
                Method method = appOpsClass.getMethod("checkOp",
                        int.class, int.class, String.class);
                // 24: 悬浮窗口的操作码
                int result = (Integer) method.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
                // MODE_ALLOWED is also read by reflection and compared with checkOp's result; any
                // reflection failure lands in the catch and denies.
                return result == modeAllowed.getInt(appOpsClass);
            } catch (Exception e) {
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A missing AppOpsManager is treated as not granted.
                if (appOpsManager == null) {
                    return false;
                }
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), context.getPackageName());
                return mode == AppOpsManager.MODE_ALLOWED;
            }
            return Settings.canDrawOverlays(context);
        }
    }

}
