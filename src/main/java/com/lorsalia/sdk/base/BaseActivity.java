/*
 * Base activity that sets up shared state for its subclasses. onCreate sets the status bar colour
 * before super.onCreate, then creates the disposable container and progress dialog and registers a
 * connectivity receiver. That receiver reports each connectivity change through the
 * onReceiveNetworkStatusChange hook. onDestroy dismisses the dialog, unregisters the receiver and
 * clears the disposables. Subclasses must call initActionBar themselves after their layout is set,
 * because it looks up views by id.
 */
package com.lorsalia.sdk.base;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.util.StatusUtil;

import io.reactivex.disposables.CompositeDisposable;

public class BaseActivity extends AppCompatActivity {
    public ProgressDialog mProgressDialog;
    private BroadcastReceiver mBroadcastReceiver = null;
    protected LinearLayout mActionBar;
    private TextView mTitleTv;
    private TextView mFunctionTv;

    protected CompositeDisposable mCompositeDisposable;
    protected int mStatusBarFlag = 1;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate; the returned value replaces the default of 1 in
        // mStatusBarFlag.
        mStatusBarFlag = StatusUtil.setStatusBarLightMode(BaseActivity.this, Color.WHITE);
        super.onCreate(savedInstanceState);
        mCompositeDisposable = new CompositeDisposable();
        initProgressDialog();
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // Clears every subscription that subclasses added during the activity's life.
        mCompositeDisposable.clear();
    }

    /**
     * Hook for subclasses; by default it does nothing. It gets true only when an active network
     * exists and reports connected.
     */
    protected void onReceiveNetworkStatusChange(boolean isConnect) {

    }

    /**
     * 注册广播
     */
    protected void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(100);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    // A null NetworkInfo means there is no active network, so it is reported as
                    // disconnected.
                    if (info != null && info.isConnected()) {
                        onReceiveNetworkStatusChange(true);
                    } else {
                        onReceiveNetworkStatusChange(false);
                    }
                }
            }
        };
        // Registered without a handler, so onReceive and the hook run on the main thread;
        // onDestroy unregisters this same instance.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    protected CharSequence getActivityLabel() {
        CharSequence title = "";
        try {
            // Reads the activity's label resource from the manifest. If the lookup or getText
            // throws, the trace is printed and the empty string is returned.
            title = getText(getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    protected void initActionBar() {
        // Returns null if the current layout has no action bar. In that case the title and
        // function views stay null and the setters below do nothing.
        mActionBar = findViewById(R.id.qiyuesuo_default_action_bar);
        if (mActionBar != null) {
            findViewById(R.id.qiyuesuo_default_action_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mTitleTv = findViewById(R.id.qiyuesuo_default_action_title);
            setActionbarTitle(getActivityLabel());

            mFunctionTv = findViewById(R.id.qiyuesuo_default_action_function);
            // Assumes the function view exists whenever the action bar exists; otherwise this line
            // throws a NullPointerException.
            mFunctionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFunctionClick();
                }
            });
        }
    }

    /**
     * Hook called when the action bar's function view is clicked; by default it does nothing.
     */
    protected void onFunctionClick() {

    }

    protected void setActionbarTitle(CharSequence title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    protected TextView getActionBarFunction() {
        return mFunctionTv;
    }

    protected void setActionbarFunction(String text) {
        if (mFunctionTv != null) {
            mFunctionTv.setText(text);
        }
    }

    protected void initProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        // Makes the dialog window's background translucent and sets a common progress message; the
        // dialog is only created here, not shown.
        mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.colorTranslucency);
        mProgressDialog.setMessage(getString(R.string.progress_common));
    }

    protected String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one task and takes its top activity; get(0) throws if the returned list
        // is empty.
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
        return runningActivity;
    }

    protected boolean isRunningOnTop() {
        // Compares full class names, so a subclass instance matches only when that exact subclass
        // is on top.
        return getRunningActivityName().equals(this.getClass().getName());
    }
}
