/*
 * Keeps one process-wide list of open activities behind a lazily created singleton, so any screen
 * can finish the others. Screens are appended with add and dropped with remove, and
 * getCurrActivity treats the last one appended as current. Each close method drains the list by
 * polling from the head and finishing every polled activity not already finishing, so the list is
 * empty when it returns.
 */
package com.zalmevel.platform;

import android.app.Activity;

import java.util.LinkedList;

import weaver.fw.com.LoginActivity;

/**
 * 应用关闭的管理类
 */
public class AppClose {
    private static LinkedList<Activity> activitys;
    private static AppClose instance;
    private boolean isChecked = false;

    private AppClose() {
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public static AppClose getInstance() {
        if (instance == null) {
            instance = new AppClose();
            activitys = new LinkedList<>();
        }
        return instance;
    }

    public void add(Activity activity) {
        activitys.add(activity);
    }

    public void remove(Activity activity) {
        activitys.remove(activity);
    }

    public void closeAll() {
        while (!activitys.isEmpty()) {
            Activity activity = activitys.poll();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    //关闭所有页面,登陆页面除外
    public void closeAllWithOutLogin() {
        while (!activitys.isEmpty()) {
            Activity activity = activitys.poll();
            // A login activity is polled off the list without being finished, so it stays open but
            // is no longer tracked.
            if (activity.isFinishing() || activity instanceof LoginActivity) {
                continue;
            }
            activity.finish();
        }
    }

    public LinkedList<Activity> getActivitys() {
        return activitys;
    }

    public Activity getCurrActivity() {
        if (activitys == null || activitys.isEmpty()) {
            return null;
        }
        // The tail is the most recent add; after adding A then B, this returns B.
        return activitys.get(activitys.size() - 1);
    }

    public void CloseOther() {
        if (activitys == null) {
            return;
        }
        while (activitys.size() != 0) {
            Activity activity = activitys.poll();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
