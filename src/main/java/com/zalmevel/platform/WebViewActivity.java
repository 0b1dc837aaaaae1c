/*
 * Hosts a web page fragment supplied by WebViewUtil. The startActivity overloads pack intent
 * extras, and onCreate copies them into a Bundle that becomes the fragment's arguments. The back
 * key and the back button are passed to the fragment when it implements WebViewFunction, and
 * activity results go to it as well. The page can close with a circular shrink drawn over a
 * snapshot of the previous activity, and both closing paths can show SuspensionManager's floating
 * window. finish clears shared drawing state and may return changeAgreeStatusJson to the caller.
 */
package com.zalmevel.platform;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalmevel.platform.fragment.BaseFragment;
import com.zalmevel.platform.listener.WebViewFunction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.HandSighManager;
import com.zalmevel.platform.util.LocationValue;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.widget.SaveDrawPath;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Fields that onCreate fills from intent extras are later passed to SuspensionManager.setData when
 * the floating window is shown.
 */
public class WebViewActivity extends BaseActivity {
    public String url;
    public String titleTextColor;
    public String title;
    public String logo;
    /**
     * Centre point for the circular close animation, read from the "locationValue" extra;
     * finishWithAnimation dereferences it, so it must be set before that call.
     */
    public LocationValue locationValue;
    /**
     * Not assigned in this class; if it is non-empty when finish runs, it is returned to the
     * caller as a RESULT_OK extra.
     */
    public String changeAgreeStatusJson;
    private String targetId;
    private String corpid;
    private String agentid;
    private BaseFragment webViewFragment;
    private boolean hideHead;
    private View activity_root;
    private RelativeLayout webview_top;
    private View fragment_layout;

    /**
     * True when the page was opened from the floating window; onCreate pauses that window, and
     * finish shows it again.
     */
    private boolean isfromSus;
    private String offlineAppData;
    /**
     * Last orientation set through changeOrientation; it starts as portrait to match the fixed
     * orientation set in onCreate.
     */
    private int orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean shouldGetUrlFroamServer;

    /**
     * Overloads put only some extras, so onCreate's defaults fill the rest, for example
     * needFragmentHeader true and localApptype -1.
     */
    public static void startActivity(Context packageContext, String server, String url, boolean isOnlinePre) {
        Intent intent = new Intent(packageContext, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", url);
        intent.putExtra("isOnlinePre", isOnlinePre);
        packageContext.startActivity(intent);
    }

    public static void startActivity(Context packageContext, String server, String url, String title) {
        Intent intent = new Intent(packageContext, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        packageContext.startActivity(intent);
    }

    public static void startActivity(Context packageContext, String server, String url, String title, String targetId, String reqType, String alert_title, boolean isEsearch) {
        Intent intent = new Intent(packageContext, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("targetId", targetId);
        intent.putExtra("reqType", reqType);
        intent.putExtra("alert_title", alert_title);
        intent.putExtra("isEsearch", isEsearch);
        packageContext.startActivity(intent);
    }

    public static void startActivity(Context packageContext, String server, String url, String title, boolean needFragmentHeader, boolean isSsoLogin) {
        Intent intent = new Intent(packageContext, WebViewActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("needFragmentHeader", needFragmentHeader);
        intent.putExtra("isSsoLogin", isSsoLogin);
        packageContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize the window for the soft keyboard so inputs in the page stay visible, and keep the
        // keyboard hidden on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Intent intent = getIntent();
        // The theme is set before setContentView because a theme applied after inflation does not
        // affect views already created.
        if (intent.getBooleanExtra("isSsoLogin", false))
            setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        setContentView(R.layout.webview_layout);
        if (intent.getBooleanExtra("hideAnima", false))
            overridePendingTransition(R.anim.none, R.anim.none);
        //固定竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity_root = findViewById(R.id.activity_root);
        webview_top = (RelativeLayout) findViewById(R.id.parent);
        fragment_layout = findViewById(R.id.fragment_layout);
        isfromSus = intent.getBooleanExtra("isfromSus", false);
        hideHead = intent.getBooleanExtra("hideHead", false);
        url = intent.getStringExtra("url");
        logo = intent.getStringExtra("logo");
        targetId = intent.getStringExtra("targetId");
        locationValue = (LocationValue) intent.getSerializableExtra("locationValue");
        corpid = intent.getStringExtra("corpid");
        agentid = intent.getStringExtra("agentid");
        shouldGetUrlFroamServer = intent.getBooleanExtra("shouldGetUrlFroamServer", false);

        // With no url, the activity closes at once and no fragment is created; the finish override
        // still runs its suspension and cleanup steps.
        if (StringUtil.isEmpty(url)) {
            finish();
            ActivityUtil.DisplayToast(this, "url 为空");
            return;
        }
        server = intent.getStringExtra("server");
        titleTextColor = intent.getStringExtra("titleTextColor");
        title = intent.getStringExtra("title");
        final String toheaders = intent.getStringExtra("toheaders");
        String conversation_click_targetId = intent.getStringExtra("conversation_click_targetId");
        boolean isforceTop = intent.getBooleanExtra("isforceTop", false);
        boolean shouldShowWater = intent.getBooleanExtra("shouldShowWater", false);
        boolean isFromWebView = intent.getBooleanExtra("isFromWebView", false);
        Bundle bundle = new Bundle();
        // The cast is inside a try block, so an extra of another Serializable type leaves
        // recentPersonData out instead of crashing; a missing extra casts to null.
        try {
            bundle.putSerializable("recentPersonData", (PersonNode) intent.getSerializableExtra("recentPersonData"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        bundle.putBoolean("shouldShowWater", shouldShowWater);
        bundle.putBoolean("isFromWebView", isFromWebView);

        bundle.putBoolean("isfromSus", isfromSus);
        bundle.putString("server", server);
        bundle.putString("url", url);
        bundle.putString("title", this.title);
        bundle.putString("titleTextColor", titleTextColor);
        bundle.putString("server", server);
        bundle.putString("logo", logo);
        bundle.putString("targetId", targetId);
        bundle.putString("corpid", corpid);
        bundle.putString("agentid", agentid);
        offlineAppData = intent.getStringExtra("offlineAppData");
        bundle.putString("offlineAppData", offlineAppData);
        bundle.putBoolean("isFromActivity", true);
        bundle.putBoolean("hideHead", hideHead);
        bundle.putBoolean("shouldGetUrlFroamServer", shouldGetUrlFroamServer);
        // Defaults the fragment sees when an extra is absent: a header shown, most flags false,
        // and localApptype -1.
        bundle.putBoolean("needFragmentHeader", intent.getBooleanExtra("needFragmentHeader", true));
        bundle.putBoolean("isSsoLogin", intent.getBooleanExtra("isSsoLogin", false));
        bundle.putBoolean("isEsearch", intent.getBooleanExtra("isEsearch", false));
        bundle.putString("reqType", intent.getStringExtra("reqType"));
        bundle.putString("alert_title", intent.getStringExtra("alert_title"));
        bundle.putBoolean("needClose", intent.getBooleanExtra("needClose", false));
        bundle.putBoolean("isOnlinePre", intent.getBooleanExtra("isOnlinePre", false));
        bundle.putInt("localApptype", intent.getIntExtra("localApptype", -1));
        bundle.putString("conversation_click_targetId", conversation_click_targetId);
        bundle.putBoolean("isforceTop", isforceTop);
        // toheaders is added only when non-empty, so the fragment can tell "none" by the key being
        // missing.
        if (StringUtil.isNotEmpty(toheaders))
            bundle.putString("toheaders", toheaders);

        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment's concrete class is not known here, which is why later calls check for
        // WebViewFunction before casting.
        webViewFragment = WebViewUtil.getInstance().getWebFragment();
        webViewFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment_layout, webViewFragment);
        // commitAllowingStateLoss lets the transaction go through even if the state has already
        // been saved, at the cost of possibly losing it on restore.
        fragmentTransaction.commitAllowingStateLoss();
        boolean shouldShowSus = isfromSus;

        if (shouldShowSus) { //如果是从悬浮窗进入的页面，则进入此页面时暂停悬浮窗
            SuspensionManager suspensionManager = SuspensionManager.getInstance();
            suspensionManager.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the fragment decides whether to close; if it doesn't
        // implement WebViewFunction, back does nothing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webViewFragment != null && webViewFragment instanceof WebViewFunction) {
                    ((WebViewFunction) webViewFragment).backKeyDown();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Closes with a shrinking circle over a snapshot of the activity beneath, on API 21 and above,
     * the minimum for ViewAnimationUtils; older devices just finish.
     */
    public void finishWithAnimation() {
        if (Build.VERSION.SDK_INT >= 21) {
            // Second-to-last entry of AppClose's activity list: with 3 entries preIndex is 1, and
            // with only 1 entry it is -1, so the page just finishes.
            int preIndex = AppClose.getInstance().getActivitys().size() - 2;
            if (preIndex < 0) {
                finish();
            } else {
                Activity preActivity = AppClose.getInstance().getActivitys().get(preIndex);
                View contentView = preActivity.getWindow().getDecorView().getRootView();
                int statusHeight = getStatusHeight();
                contentView.setDrawingCacheEnabled(true);
                Bitmap bitmap = contentView.getDrawingCache();
                // Removes the status bar strip from the top of the snapshot; a 1080x1920 capture
                // with a status height of 60 becomes 1080x1860, starting at y=60.
                Bitmap drawBitmap = Bitmap.createBitmap(bitmap, 0, statusHeight, bitmap.getWidth(), bitmap.getHeight() - statusHeight);
                contentView.setDrawingCacheEnabled(false);
                // The snapshot becomes webview_top's background, so the previous screen shows
                // through as fragment_layout shrinks.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(drawBitmap);
                webview_top.setBackground(bitmapDrawable);
                // Radius goes from 2000 to 0 over 700 ms around locationValue, offset by
                // statusHeight on both axes, collapsing the page toward that point.
                Animator animator = ViewAnimationUtils.createCircularReveal(fragment_layout, locationValue.getX() + statusHeight, locationValue.getY() + statusHeight, 2000, 0);
                animator.setDuration(700);
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {//显示悬浮窗
                        SuspensionManager suspensionManager = SuspensionManager.getInstance();
                        suspensionManager.setData(url, titleTextColor, server, title, logo, agentid, corpid);
                        suspensionManager.onResume();
                        suspensionManager.showSuspension(getApplication(), WebViewActivity.this);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hides the root, the header and every ancestor that is a View, then
                        // finishes with none_lib transitions so no extra window animation plays.
                        activity_root.setVisibility(View.GONE);
                        webview_top.setVisibility(View.GONE);
                        ViewParent parent = activity_root.getParent();
                        while (parent != null) {
                            if (parent instanceof View)
                                ((View) parent).setVisibility(View.GONE);
                            parent = parent.getParent();
                        }
                        finish();
                        overridePendingTransition(R.anim.none_lib, R.anim.none_lib);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                animator.start();
            }
        } else {
            finish();
        }
    }

    @Override
    public void back(View view) {
        try {
            if (webViewFragment != null && webViewFragment instanceof WebViewFunction) {
                ((WebViewFunction) webViewFragment).backListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a fragment exists, only it gets the result; the superclass handler runs only when
        // there is no fragment.
        if (webViewFragment != null) {
            webViewFragment.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        if (isfromSus) {
            SuspensionManager suspensionManager = SuspensionManager.getInstance();
            // The floating window is shown again only if SuspensionManager already holds a url;
            // otherwise there is no window to bring back.
            if (!StringUtil.isEmpty(suspensionManager.url)) {
                suspensionManager.setData(url, titleTextColor, server, title, logo, agentid, corpid);
                suspensionManager.onResume();
                suspensionManager.showSuspension(getApplication(), this);
            }
        }
        // Clears the shared HandSighManager and SaveDrawPath singletons so the next page starts
        // with no leftover data.
        HandSighManager.getInstance().removeAll();
        SaveDrawPath.getInstantce().clear();
        if (StringUtil.isNotEmpty(changeAgreeStatusJson)) {
            Intent intent = new Intent();
            intent.putExtra("changeAgreeStatusJson", changeAgreeStatusJson);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }


    /**
     * "0" asks for portrait, "1" for landscape and "2" for unspecified; other values are ignored,
     * and a null argument throws. From portrait, "1" switches to landscape, and a second "1" does
     * nothing. After "2", getRequestedOrientation returns -1, which is
     * SCREEN_ORIENTATION_UNSPECIFIED, so either "0" or "1" applies.
     */
    public void changeOrientation(String orientation) {
        if (orientation.equals("0") && (orientationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == -1)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        if (orientation.equals("1") && (orientationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || getRequestedOrientation() == -1)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        if(orientation.equals("2")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            orientationState = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
