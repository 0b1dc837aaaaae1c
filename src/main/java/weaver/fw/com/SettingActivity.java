/*
 * Runs the app's settings screen, sending every row tap through onClick to a handler. On creation
 * it colours the header from the Menu passed in the Intent, sets localized labels, and requests
 * the server's settings. That response decides whether the language row shows and fills
 * privacyInfo and server_version, which are later handed to the about screen. Clearing caches,
 * clearing all data and logging out each ask for confirmation first. The heavier work runs in a
 * Callable given to EMobileTask.doAsync, and the result Callback then clears tokens and calls
 * logoutVPN, which opens a login screen and closes all activities through AppClose.
 */
package weaver.fw.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.service.EService;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.CallDateManager;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.common.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.push.PushActionManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.ServiceUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.util.ZipUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 设置页面界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Theme object read from the "menu" Intent extra; it may be null. Its top_bgcolor and
     * top_txtcolor style the header, and it is passed on unchanged to the message settings,
     * password reset and theme screens.
     */
    private Menu menu;
    /**
     * Set to this in onCreate. logoutVPN and the service check in the logout Callable read it, so
     * it must be assigned before either can run.
     */
    private Activity context;
    /**
     * Base server address from the "server" Intent extra. It is prefixed to the getsetting request
     * and forwarded to the screens opened from here; logout uses the application's server address
     * instead.
     */
    private String server;
    private TextView tv_title;
    /**
     * Selector values for ShowClearDialog. A value of 2 wipes file caches and 3 wipes browser
     * data; any other value gets no title and clears nothing.
     */
    private int CLEAR_FILE = 2;
    private int CLEAR_WEBVIEW = 3;
    private LinearLayout mLlMultiLanguage;
    /**
     * Mirrors the langlist result that the getsetting request also saves through SPUtil. The row's
     * visibility is driven by the Callable's return value, not by this field.
     */
    private boolean isOpenMultiLanguage = false;
    private String errmsg;
    /**
     * Stays empty until getsetting succeeds, so opening the about screen before the response
     * arrives, or after a failure, passes "".
     */
    private String server_version = "";
    /**
     * Starts as a default instance and is filled only when the settings response contains
     * privacy_info; otherwise the about screen receives these defaults.
     */
    private PrivacyInfo privacyInfo = new PrivacyInfo();

    /**
     * Reads the extras, applies the header theme, registers click handlers and localized labels,
     * then starts the settings request that shows or hides the language row.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);

        Intent intent = getIntent();
        server = intent.getStringExtra("server");
        menu = (Menu) intent.getSerializableExtra("menu");
        context = this;

        // Header background is applied only when a Menu arrived; any exception is swallowed so a
        // bad theme value cannot stop the rest of setup.
        try {
            if (menu != null) {
                findViewById(R.id.head_layout).setBackgroundColor(menu.top_bgcolor);
                setStatusBarColorBg(menu.top_bgcolor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_title = (TextView) findViewById(R.id.tv_title);
        try {
            // An empty top_txtcolor uses the black colour resource. If the colour string cannot be
            // parsed, or menu is null, the resulting exception is caught and the title falls back
            // to Color.BLACK.
            if (StringUtil.isEmpty(menu.top_txtcolor)) {
                tv_title.setTextColor(getResources().getColor(R.color.black));
            } else {
                tv_title.setTextColor(Color.parseColor(menu.top_txtcolor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            tv_title.setTextColor(Color.BLACK);
        }

        // Every row registers this activity as its listener, so adding a row needs both a
        // registration here and a branch in onClick.
        findViewById(R.id.send_style).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_send_style)).setText(LanguageUtil.getText(this, "set_message"));
        findViewById(R.id.ll_gesture_pass).setOnClickListener(this);
        findViewById(R.id.ll_change_textsize).setOnClickListener(this);
        findViewById(R.id.ll_file_clear).setOnClickListener(this);
        findViewById(R.id.ll_brower_clear).setOnClickListener(this);
        findViewById(R.id.ll_clear).setOnClickListener(this);
        findViewById(R.id.ll_schedule_sync).setOnClickListener(this);
        findViewById(R.id.ll_phone_call).setOnClickListener(this);
        findViewById(R.id.ll_laboratory).setOnClickListener(this);
        findViewById(R.id.ll_update).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);
        findViewById(R.id.ll_switch_account).setOnClickListener(this);
        findViewById(R.id.logout_layout).setOnClickListener(this);
        findViewById(R.id.ll_reset_password).setOnClickListener(this);
        findViewById(R.id.ll_change_theme).setOnClickListener(this);
        findViewById(R.id.ll_bida).setOnClickListener(this);
        findViewById(R.id.eteams).setOnClickListener(this);
        findViewById(R.id.browse_setting).setOnClickListener(this);
        findViewById(R.id.location_setting).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_browse_setting)).setText(LanguageUtil.getText(this, "browse_set"));
        ((TextView) findViewById(R.id.locationset)).setText(LanguageUtil.getText(this, "locationset"));

        findViewById(R.id.updata_calldata).setOnClickListener(this);

        mLlMultiLanguage = ((LinearLayout) findViewById(R.id.ll_muti_language));
        mLlMultiLanguage.setOnClickListener(this);

        // Fires the network request without waiting for it; the language row only changes
        // visibility once the request succeeds, and on failure it keeps the visibility set in the
        // layout.
        decideLanguageViewShowOrHide();

        // Sets texts synchronously from LanguageUtil, so they reflect the language chosen before
        // this screen opened.
        initMultiLanguage();

        ((LinearLayout) findViewById(R.id.ll_vpn_setting)).setOnClickListener(this);
        findViewById(R.id.shareLogs).setOnClickListener(this);
    }



    /**
     * Fetches the server settings in a Callable, storing privacy and version data as side effects,
     * and returns whether a language list exists; the success Callback turns that into the row's
     * visibility.
     */
    private void decideLanguageViewShowOrHide() {
        try {
            EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "vertify_server"), new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    //一次性获取服务器的设置信息
                    String url = server + "/passport/getsetting?em_client_type=3";
                    JSONObject json = OkHttpHelper.getInstance(SettingActivity.this).getAndGetJson(url);
                    // Any errcode other than "0", including a missing one, raises
                    // ServerMessageException with the message "errmsg:errcode", for example
                    // "denied:5". That exception reaches the empty error Callback, so nothing is
                    // shown to the user.
                    String resCode = ActivityUtil.getDataFromJson(json, "errcode");
                    if (!"0".equals(resCode)) {
                        String message = ActivityUtil.getDataFromJson(json, "errmsg")+":"+resCode;
                        throw new ServerMessageException(message);
                    }
                    //隐私声明，标签文案都按服务器返回的数据来
                    if (json.has("privacy_info")) {
                        JSONObject info = ActivityUtil.getJSONFromJson(json, "privacy_info");
                        privacyInfo.login_txt = ActivityUtil.getDataFromJson(info, "login_txt");
                        privacyInfo.login_link = ActivityUtil.getDataFromJson(info, "login_link");
                        privacyInfo.enable_login = ActivityUtil.getDataFromJson(info, "enable_login");
                        privacyInfo.login_color = ActivityUtil.getDataFromJson(info, "login_color");
                        privacyInfo.about_txt = ActivityUtil.getDataFromJson(info, "about_txt");
                        privacyInfo.enable_about = ActivityUtil.getDataFromJson(info, "enable_about");
                        privacyInfo.login_check = ActivityUtil.getDataFromJson(info, "login_check");
                        privacyInfo.login_default = ActivityUtil.getDataFromJson(info, "login_default");
                        privacyInfo.login_tips = ActivityUtil.getDataFromJson(info, "login_tips");
                        privacyInfo.about_link = ActivityUtil.getDataFromJson(info, "about_link");
                    }
                    // Read after the errcode check, so it is only updated for successful
                    // responses.
                    server_version = ActivityUtil.getDataFromJson(json, "server_version");

                    //多语言
                    JSONArray langlist = ActivityUtil.getArrDataFromJson(json, "langlist");
                    // A non-null, non-empty langlist persists the multi-language flag as true and
                    // returns true; a null or empty list persists false and returns false.
                    if(langlist!=null&&langlist.length()>0) {
                        SPUtil.getInstance(SettingActivity.this).saveHasOpenedMultiLanguage(true);
                        isOpenMultiLanguage = true;
                        return true;
                    } else {
                        SPUtil.getInstance(SettingActivity.this).saveHasOpenedMultiLanguage(false);
                        isOpenMultiLanguage = false;
                        return false;
                    }

                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean mutiLanguageSwitch) {
                    // The Boolean is unboxed here; the Callable always returns a non-null value on
                    // the success path.
                    if (mutiLanguageSwitch) {
                        mLlMultiLanguage.setVisibility(View.VISIBLE);
                    } else {
                        mLlMultiLanguage.setVisibility(View.GONE);
                    }
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMultiLanguage() {
        tv_title.setText(LanguageUtil.getText(this, "setting_mobile"));
        ((TextView) findViewById(R.id.muti_language_text)).setText(LanguageUtil.getText(this, "multi_language"));
        ((TextView) findViewById(R.id.tev_security_settings)).setText(LanguageUtil.getText(this, "security_settings"));
        ((TextView) findViewById(R.id.tev_change_text_size)).setText(LanguageUtil.getText(this, "change_text_size"));
        ((TextView) findViewById(R.id.tev_clear_file_cache)).setText(LanguageUtil.getText(this, "clear_file_cache"));
        ((TextView) findViewById(R.id.tev_clear_browser_history)).setText(LanguageUtil.getText(this, "clear_browser_history"));
        ((TextView) findViewById(R.id.tev_clear_total_history)).setText(LanguageUtil.getText(this, "clear_total_history"));
        ((TextView) findViewById(R.id.tev_update)).setText(LanguageUtil.getText(this, "update"));
        ((TextView) findViewById(R.id.tev_about)).setText(LanguageUtil.getText(this, "about"));
        ((TextView) findViewById(R.id.tev_switch_account)).setText(LanguageUtil.getText(this, "switch_account"));
        ((TextView) findViewById(R.id.tev_exit_account)).setText(LanguageUtil.getText(this, "exit_account"));
    }

    /**
     * Shows a confirmation sheet with one item; choosing it wipes either file caches or browser
     * data depending on clearType.
     */
    private void ShowClearDialog(final int clearType) {
        IosDialog dialog = new IosDialog(SettingActivity.this).builder();
        // The title depends on clearType: CLEAR_FILE gives the file-cache prompt, CLEAR_WEBVIEW
        // the browser prompt, and anything else gives null.
        dialog.setTitle(clearType == CLEAR_FILE ? LanguageUtil.getText(this, "ensure_clear_file_cache") : (clearType == CLEAR_WEBVIEW ? LanguageUtil.getText(this, "ensure_clear_browser_history") : null));
        dialog.setCancelable(true);
        // The sheet item carries id 1, which the listener below checks, so the id here and the
        // comparison must match.
        SheetItem item1 = new SheetItem(LanguageUtil.getText(this, "sure"), "#f06985", 1);
        List<SheetItem> sheetItems = new ArrayList<SheetItem>();
        sheetItems.add(item1);
        dialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                if (which == 1) {
                    if (clearType == CLEAR_FILE) {
                        try {
                            // Steps run in order inside one try; if any throws, the remaining
                            // steps and the success toast are skipped.
                            FileUtils.cleanFiles(SettingActivity.this);
                            FileUtils.cleanInternalCache(SettingActivity.this);
                            FileUtils.cleanExternalCache(SettingActivity.this);
                            ImageLoader.getInstance().getDiskCache().clear();
                            DisplayToast(LanguageUtil.getText(SettingActivity.this, "file_cache_cleared_successfully"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (clearType == CLEAR_WEBVIEW) {
                        try {
                            // A throwaway WebView exists only to call its clearing methods.
                            // clearCache(true) also removes disk files, and
                            // WebStorage.deleteAllData drops storage for all origins.
                            android.webkit.WebView webView = new android.webkit.WebView(SettingActivity.this);
                            webView.getSettings().setSavePassword(false);
                            // Loads an empty page before clearing so the view holds no content
                            // when its cache and history are wiped.
                            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                            webView.clearCache(true);
                            webView.clearHistory();
                            webView.removeJavascriptInterface("searchBoxJavaBridge_");
                            webView.removeJavascriptInterface("accessibility");
                            webView.removeJavascriptInterface("accessibilityTraversal");
                            //清除所有的WebSql 数据库
                            WebStorage webStorage = WebStorage.getInstance();
                            webStorage.deleteAllData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same clearing sequence for the alternative WebView library, in its
                        // own try so a failure in the platform WebView block does not skip this
                        // one.
                        try {
                            com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(SettingActivity.this);
                            webView.getSettings().setSavePassword(false);
                            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                            webView.clearCache(true);
                            webView.clearHistory();
                            webView.removeJavascriptInterface("searchBoxJavaBridge_");
                            webView.removeJavascriptInterface("accessibility");
                            webView.removeJavascriptInterface("accessibilityTraversal");
                            //清除所有的WebSql 数据库
                            com.tencent.smtt.sdk.WebStorage webStorage = com.tencent.smtt.sdk.WebStorage.getInstance();
                            webStorage.deleteAllData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The success toast is shown even if either clearing block threw, because
                        // both exceptions are caught above.
                        DisplayToast(LanguageUtil.getText(SettingActivity.this, "browser_cache_cleared_successfully"));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Routes each tap by view id; ids with no branch, and the branches left empty, do nothing.
     */
    @Override
    public void onClick(View v) {
        int nViewID = v.getId();
        if (nViewID == R.id.send_style) {
            Intent intent = new Intent(SettingActivity.this, MessageSetActivity.class);
            intent.putExtra("server", server);
            intent.putExtra("menu", menu);
            startActivity(intent);
        } else if (nViewID == R.id.ll_gesture_pass) {//手势密码
            PatternLockActivity.startActivity(this);
        } else if (nViewID == R.id.ll_change_textsize) {
            SetTextSizeActivity.startActivity(this);
        } else if (nViewID == R.id.ll_file_clear) {
            ShowClearDialog(CLEAR_FILE);
        } else if (nViewID == R.id.ll_brower_clear) {
            ShowClearDialog(CLEAR_WEBVIEW);
        } else if (nViewID == R.id.ll_clear) {
            ShowTipDialog();
        } else if (nViewID == R.id.ll_schedule_sync) {//代办通知编程同步
        } else if (nViewID == R.id.ll_phone_call) {//来电识别
        } else if (nViewID == R.id.ll_laboratory) {//实验室
        } else if (nViewID == R.id.location_setting) {
            chooseLocationSDK();
        } else if (nViewID == R.id.ll_update) {
            updateDataFromServer(null, true, true);
        } else if (nViewID == R.id.ll_about) {
            Intent aboutIntent = new Intent(SettingActivity.this, SettingAboutActivity.class);
            // Passes whatever the settings request has stored so far, which may still be the
            // defaults if the request is pending or failed.
            aboutIntent.putExtra("server_version",server_version);
            aboutIntent.putExtra("privacyInfo",privacyInfo);
            startActivity(aboutIntent);
        } else if (nViewID == R.id.ll_switch_account) {//切换账号
            Intent intent1 = new Intent(SettingActivity.this, SwitchAccountActivity.class);
            intent1.putExtra("title", LanguageUtil.getText(SettingActivity.this, "switch_account"));
            intent1.putExtra("server", server);
            startActivity(intent1);
        } else if (nViewID == R.id.logout_layout) {
            logout();
        } else if (v.getId() == R.id.eteams) {
            Intent intent = new Intent(this, com.zalmevel.teams.im.ettalk.LoginActivity.class);
            // NEW_TASK is set so the login screen starts in a task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_reset_password) {
            resetPassword();
        } else if (v.getId() == R.id.ll_change_theme) {
            changeTheme();
        } else if (v.getId() == R.id.ll_bida) {
            startActivity(new Intent(this, DingActivity.class));
        } else if (v.getId() == R.id.ll_muti_language) {
            // When Constants.can_unite_forward is set, the unite item is removed from the message
            // long-press actions before the language screen opens.
            if (Constants.can_unite_forward) {
                MessageItemLongClickActionManager.getInstance().removeMessageLongClickUniteItem(this);
            }
            ChangeLanguageFromInternetActivity.enter(this, false, server);
        } else if (v.getId() == R.id.ll_vpn_setting) {
            VpnSettingActivity.startActivity(SettingActivity.this);
        } else if (v.getId() == R.id.shareLogs) {
            File logDir;
            // PATH is the external storage root plus a separator, for example "/sdcard/", so path
            // below becomes "/sdcard/weaverlogcat7".
            String PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                Date date = new Date(System.currentTimeMillis());
                String filename = "weaverlogcat7";
                String logPath = PATH + File.separator + filename + File.separator + "errorLogs";
                logDir = new File(logPath);
                // Creates the errorLogs folder so the directory being zipped exists even when no
                // logs have been written yet.
                if (!logDir.exists() && !logDir.isDirectory()) {
                    logDir.mkdirs();
                }
                // The archive is written next to the weaverlogcat7 folder, outside the directory
                // that gets zipped into it. Its name follows the pattern
                // weaverlogcat7-yyyy-MM-dd-HH:mm:ss.zip.
                final String zipPath = PATH + filename + "-" + sdf.format(date) + ".zip";
                final String path = PATH + filename;

                // Zipping runs in the Callable, and the result Callback opens the archive. No
                // error Callback is passed here, so a failed zip never reaches openWithThird.
                EMobileTask.doAsync(this, "", null, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        ZipUtils.zip(path, zipPath);
                        return true;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        openWithThird(zipPath);
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (v.getId() == R.id.browse_setting) {//浏览器设置
            Intent intent1 = new Intent(SettingActivity.this, BrowserSelectActivity.class);
            intent1.putExtra("server", server);
            startActivity(intent1);
        } else if (v.getId() == R.id.updata_calldata) {//手动刷新来电数据
            // The isLoading guard stops a second sync from starting while one is running and just
            // shows a toast instead.
            if (CallDateManager.getManger().isLoading()) {
                ActivityUtil.DisplayToast(this, "数据已在同步中");
            } else {
                ActivityUtil.DisplayToast(this, "来电识别数据更新中");
                EMobileTask.doAsync(SettingActivity.this, "", "", new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // The request URL combines the ecology server address with the current
                        // auth code as a query parameter.
                        String binderUrl = ActivityUtil.getEcologyServerUrl() + "/api/hrm/phoneList/getPhoneList?em_auth_code="
                                + ActivityUtil.getAuthCode(SettingActivity.this);
                        // The loaded data is handled inside CallDateManager; the Callback below
                        // ignores the result.
                        CallDateManager.getManger().loadData(SettingActivity.this, binderUrl, false);
                        return null;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean backDate) {

                    }
                });
            }
        }
    }

    private void openWithThird(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = "*/*";
            File file = new File(url);
            // getUri may add the read-grant flag to this same intent, so it must be called before
            // startActivity.
            intent.setDataAndType(getUri(intent, file), type);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ActivityUtil.DisplayToast(SettingActivity.this, "调用系统应用打开失败");

        }
    }

    /**
     * 7.0及以上通过FileProvider获取文件Uri并授予读权限
     */
    private Uri getUri(Intent intent, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileUtils.getFileProvideUri(SettingActivity.this, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }


    /**
     * Confirms and then wipes all local data: message data, files, caches, databases, config,
     * downloads and web storage. It then clears the session and sends the user to login.
     */
    private void ShowTipDialog() {
        IosDialog dialog = new IosDialog(SettingActivity.this).builder();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setTitle(LanguageUtil.getText(this, "ensure_clear_total_history"));
        List<SheetItem> sheetItems = new ArrayList<SheetItem>();
        sheetItems.add(new SheetItem(LanguageUtil.getText(this, "clear"), "#f06985", 1));
        dialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int which) {
                if (which == 1) {
                    EMobileTask.doAsync(SettingActivity.this, null, LanguageUtil.getText(SettingActivity.this, "clearing_cache"), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {

                            //清空所有数据记录后，重新登陆首先需要同步成员
                            WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getKeyWithServerAndUser("first_SyncHrm"), true).commit();

                            // File and cache steps share one try, so an exception in any of them,
                            // for example the disconnect, skips every later step in this block.
                            try {
                                FileUtils.cleanMessageData(SettingActivity.this);
                                RongIM.getInstance().disconnectionXmpp();
                                FileUtils.cleanFiles(SettingActivity.this);
                                FileUtils.cleanInternalCache(SettingActivity.this);
                                FileUtils.cleanExternalCache(SettingActivity.this);
                                FileUtils.cleanDatabases(SettingActivity.this);
                                // The user-info cache clear has its own try so a failure there
                                // still lets the config and download directories be removed.
                                try {
                                    RongUserInfoManager.getInstance().clearUserInfoCache();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The config folder under internal storage's files directory has
                                // its contents deleted.
                                String _file = WeaverApplication.application.getFilesDir().getAbsoluteFile() + "/config";
                                FileUtils.deleteFilesByDirectory(new File(_file));

                                // The download folder under this package's external Android/data
                                // directory is removed.
                                String downPath = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/app/download";
                                FileUtils.removeDir(new File(downPath));

                                ImageLoader.getInstance().getDiskCache().clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Kept in a separate try so a failure here still reaches closeDB.
                                CommonSqlHelper.getHelper().delete("AcountHistory", null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The database helper is closed last, after its data has been cleared.
                            EM_DBHelper.getEMDBHelper().closeDB();
                            return null;

                        }

                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean backDate) {
                            // Web data is cleared in the result Callback, after the Callable has
                            // finished, using the same two-block sequence as ShowClearDialog.
                            try {
                                android.webkit.WebView webView = new android.webkit.WebView(SettingActivity.this);
                                webView.getSettings().setSavePassword(false);
                                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                webView.clearCache(true);
                                webView.clearHistory();
                                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                                webView.removeJavascriptInterface("accessibility");
                                webView.removeJavascriptInterface("accessibilityTraversal");
                                //清除所有的WebSql 数据库
                                WebStorage webStorage = WebStorage.getInstance();
                                webStorage.deleteAllData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                com.tencent.smtt.sdk.WebView webView = new com.tencent.smtt.sdk.WebView(SettingActivity.this);
                                webView.getSettings().setSavePassword(false);
                                webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                                webView.clearCache(true);
                                webView.clearHistory();
                                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                                webView.removeJavascriptInterface("accessibility");
                                webView.removeJavascriptInterface("accessibilityTraversal");
                                //清除所有的WebSql 数据库
                                com.tencent.smtt.sdk.WebStorage webStorage = com.tencent.smtt.sdk.WebStorage.getInstance();
                                webStorage.deleteAllData();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The session token is dropped and isLogOut is committed before
                            // logoutVPN navigates away.
                            OkHttpHelper.getInstance(SettingActivity.this).setAccess_token(null);
                            WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();

                            try {
                                // The notification cache is cleared in its own try so a failure
                                // cannot stop navigation to login.
                                RongContext.getInstance().mNotificationCache.map.clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            OkHttpHelper.getInstance(SettingActivity.this).setAccess_token(null);
                            // Opens the login or SSO screen and closes all activities; the
                            // all-cache toast follows.
                            logoutVPN(true);
                            DisplayToast(LanguageUtil.getText(SettingActivity.this, "all_cache_success"));
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception e) {
                        }
                    }, false, true);
                }
            }
        });
        dialog.show();
    }

    private void changeTextSize() {
    }

    /**
     * Opens the theme list screen with the current Menu.
     */
    private void changeTheme() {

        LinearLayoutRecyclerActivity.enter(this, menu);

    }





    /**
     * Opens RegisterActivity with type 1 along with the server and menu extras.
     */
    private void resetPassword() {
        Intent intent1 = new Intent(SettingActivity.this, RegisterActivity.class);
        intent1.putExtra("server", server);
        intent1.putExtra("type", 1);
        intent1.putExtra("menu", menu);
        startActivity(intent1);
    }

    /**
     * Confirms logout through a sheet with one item of id 1. Choosing it clears the SSO login
     * flag, then runs the logout sequence with its progress dialog shown.
     */
    public void logout() {
        IosDialog dialog = new IosDialog(this).builder();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        List<SheetItem> sheetItems = new ArrayList<>();
        dialog.setTitle(LanguageUtil.getText(this, "exit_hint"));
        sheetItems.add(new SheetItem(LanguageUtil.getText(this, "exit_account"), null, 1));

        dialog.setSheetItems(sheetItems, new OnSheetMyItemClickListner() {
            public void onClickItem(int which) {
                if (which == 1) {
                    try {
                        SsoLoginUtil.setSSoLogin(false);
                        logoutAndGoToNativeOrSsoLogin(SettingActivity.this, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * The Callable marks the app as logged out, disconnects messaging, calls the server logout
     * API, stops services and closes the database. The success Callback resets local flags and the
     * token and routes to login; an exception from the Callable instead sends the user to
     * ServerActivity.
     */
    private void logoutAndGoToNativeOrSsoLogin(final Activity activity, boolean isShowDialog) throws Exception {
        final String errmsg[] = new String[]{null};
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "logouting"), new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // Overwrites the stored theme_version object with an empty string.
                ObjectToFile.writeObject(activity, "", "theme_version", "");
                // Written with apply(), which returns at once; the Callback writes the same key
                // again with commit().
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).apply();
                RongIM.getInstance().disconnectionXmpp();
                MessageService.getInstance().destoryLoginThread();
                try {
                    RongContext.getInstance().getCacheSyncDiscussionMember().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the application's server address, not the server field, so logout targets
                // the address the app is currently bound to.
                String abstractURL = WeaverApplication.application.getServerAddress();
                String binderUrl = abstractURL + "/api/passport/logout";
                JSONObject data = null;
                // A network failure is caught, leaving data null, so local cleanup still runs even
                // when the server cannot be reached.
                try {
                    data = OkHttpHelper.getInstance(activity).getAndGetJson(binderUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String errCode = ActivityUtil.getDataFromJson(data, "errcode");
                try {
                    // EService is stopped only when a service with that class name is running;
                    // push actions are cleared in the same try.
                    if (ServiceUtil.isServiceRunning(context, "com.zalmevel.platform.service.EService")) {
                        EService.stopEService();
                    }
                    PushActionManager.getInstance().clearAction();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EM_DBHelper.getEMDBHelper().closeDB();
                // Any errcode other than "0" stores the server's errmsg; the Callable still
                // returns true, so the success Callback runs either way.
                if (!"0".equals(errCode)) {
                    errmsg[0] = ActivityUtil.getDataFromJson(data, "errmsg");
                }

                return true;
            }
        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean backDate) {
                // Resets face login for the current server and user using a key built from that
                // pair plus "isOpenFace".
                WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenFace", false).commit();
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
                try {
                    RongContext.getInstance().mNotificationCache.map.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                OkHttpHelper.getInstance(activity).setAccess_token(null);
                // Restores the top menu colours with fixed values before leaving.
                TopMenuManager.getManager().setColor("0x000000", -1, "0xFFFFFF");
                logoutVPN(false);
            }
        }, new Callback<Exception>() {

            // Reached when the Callable throws. It shows the error, drops the token, starts
            // ServerActivity, then closes all activities.
            @Override
            public void onCallback(Exception e) {
                TopMenuManager.getManager().setColor("0x000000", -1, "0xFFFFFF");
                ExceptionWorkAndToast.ExceptionToast(activity, e);
                OkHttpHelper.getInstance(activity).setAccess_token(null);
                Intent intent = new Intent(activity, ServerActivity.class);
                activity.startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, false, isShowDialog);
    }

    // vpn退出
    private TopVPNHelper topVPNHelper;

    /**
     * With a custom SSO login page, hands off to SSO login; otherwise opens LoginActivity with the
     * server address and multi-language status. In both cases all open activities are then closed,
     * and isClearAll does not change the route.
     */
    private void logoutVPN(boolean isClearAll) {
        if (SsoLoginUtil.isHasCustomLoginPage()) {
            SsoLoginUtil.goToSsoLogin(context);
        } else {
            Intent intent1 = new Intent(context, LoginActivity.class);
            intent1.putExtra("server", WeaverApplication.application.getServerAddress());
            intent1.putExtra("isOpenMultiLanguage", LanguageUtil.getMutiLanguageStatus(context));
            context.startActivity(intent1);
        }
        AppClose.getInstance().closeAll();
    }

    /**
     * Dismisses any VPN login or logout dialog that is still showing; the helper is only touched
     * when it is not null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (topVPNHelper != null) {
                topVPNHelper.dismissLoginDialog();
                topVPNHelper.dismissLogoutDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a single-choice dialog of two location SDK labels, preselecting the index stored under
     * "locationSDK", which defaults to 0.
     */
    private void chooseLocationSDK() {
        String[] sex = new String[]{LanguageUtil.getText(this, "gaodemap"), LanguageUtil.getText(this, "baidumap")};
        // A theme id of 0 makes the builder use the context's default alert dialog theme.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, 0);
        dialog.setTitle(LanguageUtil.getText(this, "choosesdk"));
        int locationSDK = WeaverApplication.mPref.getInt("locationSDK", 0);
        dialog.setSingleChoiceItems(sex, locationSDK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is committed as soon as an item is tapped, so leaving with back after
                // a tap still keeps the new index; OK only dismisses.
                WeaverApplication.mPref.edit().putInt("locationSDK", which).commit();
            }
        });
        dialog.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = dialog.create();
        alert.show();
    }
}
