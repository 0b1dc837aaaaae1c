/*
 * Shows the accounts saved on this device and switches the app to another one, or logs out.
 * onCreate adds a header button wired to logout() and calls loadData(), which reads the
 * AcountHistory table in the background and feeds the rows to SelectAdapter. A confirmed tap on a
 * row goes to changeAccount() when a password is stored, or to logoutAndGoToNativeOrSsoLogin()
 * when it is not. Each of these three flows runs its network and teardown work in
 * EMobileTask.doAsync, then reacts in its callbacks. changeAccount's background step and its
 * callbacks share the loginJson and isLogoutSuccess fields.
 */
package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.GetSetException;
import com.zalmevel.platform.exception.LogoutException;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.sqlite.EM_DBHelper;
import com.zalmevel.platform.sqlite.EM_DataBase;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.xmpp.MessageService;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AlertDialog;
import com.yanzhenjie.loading.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.security.auth.login.LoginException;

import org.json.JSONObject;

import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SettingInfoUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * Each saved account row is a Map keyed by the database column names, such as "kogh", "dpue",
 * "ojgated" and "extra1", plus an "isSelected" entry that loadData adds. The adapter and click
 * handler read those same keys.
 */
public class SwitchAccountActivity extends BaseActivity {
    private ListView list_view;
    /**
     * Set by changeAccount's background step once the old session has been torn down, and read by
     * its exception callback. Once set, it stays true for this activity instance.
     */
    boolean isLogoutSuccess =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_accout_layout);
        // The title text is passed in by whoever starts this screen, under the "title" extra.
        setTitle(getIntent().getStringExtra("title"), R.id.tv_title);

        list_view = (ListView) findViewById(R.id.list_view);

        //logout access token
        RelativeLayout head_layout =(RelativeLayout)findViewById(R.id.head_layout);
        // A tappable container is built in code and pinned to the right edge of the header, so the
        // logout action sits beside the title. It uses a 10dp right margin and holds a 15dp icon
        // centred inside it.
        RelativeLayout logoutLayout = new RelativeLayout(this);
        logoutLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout.LayoutParams logoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        logoutParams.rightMargin= (int) Utils.dip2px(this,10);
        logoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logoutLayout.setLayoutParams(logoutParams);
        head_layout.addView(logoutLayout);
        ImageView logoutImg =new  ImageView(this);
        logoutImg.setImageResource(R.drawable.add);
        try{
            // The icon is tinted with the navigation button colour from TopMenuManager. If that
            // value is missing or is not a colour string Color can parse, the exception is only
            // logged and the icon keeps its own colours.
            logoutImg.setColorFilter(android.graphics.Color.parseColor(TopMenuManager.getManager().getNav_btn_color()));
        }catch (Exception e){
            e.printStackTrace();
        }
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams((int)Utils.dip2px(this,15),(int)Utils.dip2px(this,15));
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        logoutImg.setLayoutParams(imgParams);
        logoutLayout.addView(logoutImg);

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // The list is filled asynchronously, so the layout's loading view stays visible until
        // loadData's success callback hides it.
        loadData();
    }

    /**
     * Written by logout()'s background step when the server reports a nonzero errcode.
     */
    private String errmsg;

    /**
     * Logs out of the current account and returns to ServerActivity. Both the success path and the
     * exception path end by clearing the token, opening ServerActivity and closing every activity
     * through AppClose.
     */
    private void logout() {
        EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // The messaging connections are torn down before the logout request, so no login
                // thread is left running against the old session. Clearing the discussion-member
                // cache is wrapped separately, so a failure there does not stop the logout.
                RongIM.getInstance().disconnectionXmpp();
                MessageService.getInstance().destoryLoginThread();
                try {
                    RongContext.getInstance().getCacheSyncDiscussionMember().clear();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // `server` is the current server address, inherited from the base class. The local
                // `server` in loadData belongs to that method alone.
                String url = server + "/api/passport/logout";
                JSONObject json = OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(url, 8, 8);
                String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                // The database is closed only when the server confirms with errcode "0". If the
                // request throws, call() ends with an exception and the exception callback runs
                // instead.
                if ("0".equals(errcode)) {
                    EM_DBHelper.getEMDBHelper().closeDB();
                    return true;
                }
                errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                return false;
            }
        }, new com.ecology.view.task.Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pCallbackValue) {

                // This runs whether call() returned true or false. It flags the app as logged out
                // and blanks the stored message token before the screen change.
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).putString("msg_token", "").commit();
                OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, new com.ecology.view.task.Callback<Exception>() {

            @Override
            public void onCallback(Exception pCallbackValue) {
                // The exception path skips the preference writes and only drops the access token
                // before going to ServerActivity.
                OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, false, true);


    }

    /**
     * Loads the saved accounts newest first (recoderId descending) off the UI thread, then binds
     * them to the list. It also sets up the row tap that leads to a switch.
     */
    private void loadData() {
        EMobileTask.doAsync(this, null, null, new Callable<ArrayList<Map<String, String>>>() {

            @Override
            public ArrayList<Map<String, String>> call() throws Exception {
                // A null or empty result is returned unchanged. SelectAdapter turns null into an
                // empty list, and the click handler never runs for an empty list.
                ArrayList<Map<String, String>> alist = CommonSqlHelper.getHelper().queryBySql(SwitchAccountActivity.this, "select * from AcountHistory order by recoderId desc ");
                if (alist == null || alist.isEmpty())
                    return alist;
                //遍历用户列表，查找出当前用户
                Iterator<Map<String, String>> iterator = alist.iterator();
                while (iterator.hasNext()) {
                    Map<String, String> map = iterator.next();
                    String userId = map.get("kogh");
                    String server = map.get("dpue");
                    try {
                        //删除单点登录用户
                        String isSsoLogin = map.get("extra1");
                        // Rows marked "isSafeAccount"-style by the "extra1" column value
                        // "isSsoAccount" are removed through the iterator. Removing them through
                        // the iterator avoids a ConcurrentModificationException while looping, and
                        // keeps those accounts off the list.
                        if ("isSsoAccount".equals(isSsoLogin)) {
                            iterator.remove();
                            continue;
                        }

                        if (StringUtil.isNotEmpty(WeaverApplication.config.contacts.server) && StringUtil.isNotEmpty(WeaverApplication.config.contacts.loginId)) {
                            if (WeaverApplication.config.contacts.loginId.equals(userId) && WeaverApplication.config.contacts.server.contains(server)) {
                                map.put("isSelected", "1");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                return alist;
            }
        }, new com.ecology.view.task.Callback<ArrayList<Map<String, String>>>() {

            @Override
            public void onCallback(final ArrayList<Map<String, String>> pCallbackValue) {
                // Runs on the result of the query. Hiding the loading layout here means it stays
                // up until data arrives. The empty exception callback below leaves it showing on
                // failure.
                findViewById(R.id.loading_layout).setVisibility(View.GONE);

                list_view.setAdapter(new SelectAdapter(pCallbackValue));
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Positions past the end of the data list are ignored, so only real
                        // account rows react to a tap.
                        if (position > pCallbackValue.size() - 1)
                            return;
                        final Map<String, String> map = pCallbackValue.get(position);
                        // Tapping the account already in use only shows a toast. No dialog is
                        // shown and nothing is logged out.
                        if ("1".equals(map.get("isSelected"))) {
                            ActivityUtil.DisplayToast(SwitchAccountActivity.this, LanguageUtil.getText(SwitchAccountActivity.this, "aleady_this_count"));
                            return;
                        }

                        // Nothing happens until the user confirms. The negative button has an
                        // empty handler, so cancelling just dismisses the dialog.
                        AlertDialog dialog = new AlertDialog(SwitchAccountActivity.this).builder();
                        dialog.setTitle(LanguageUtil.getText(SwitchAccountActivity.this, "sure_switch"));

                        dialog.setNegativeButton(getString(R.string.cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {


                                    }
                                });

                        dialog.setPositiveButton(getString(R.string.sure),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        String loginServer = map.get("dpue");
                                        if (!loginServer.endsWith("emp"))
                                            loginServer += "/emp";
                                        String loginId = map.get("kogh");
                                        String password = map.get("ojgated");
                                        // With no stored password, the app cannot log in directly.
                                        // It logs out and hands the server and name to
                                        // ServerActivity instead of calling changeAccount.
                                        if (StringUtil.isEmpty(password)) {
                                            logoutAndGoToNativeOrSsoLogin(loginServer, loginId);
                                        } else {
                                            changeAccount(loginServer, loginId, password);
                                        }
                                    }
                                });
                        dialog.show();
                    }
                });
            }
        }, new com.ecology.view.task.Callback<Exception>() {

            @Override
            public void onCallback(Exception pCallbackValue) {
            }
        });
    }

    /**
     * Ends the current session and opens ServerActivity pre-filled with the chosen server and
     * login name and a blank password. It is used for accounts saved without a password. The
     * success and exception callbacks do the same steps, so the user reaches ServerActivity even
     * if the background work throws.
     */
    public void logoutAndGoToNativeOrSsoLogin(final String server, final String name) {
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "logouting"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The cached theme version is cleared and the logged-out flag is set before the
                // connections are torn down.
                ObjectToFile.writeObject(SwitchAccountActivity.this, "", "theme_version", "");
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).apply();
                //关闭xmpp连接
                RongIM.getInstance().disconnectionXmpp();
                MessageService.getInstance().destoryLoginThread();
                try {
                    RongContext.getInstance().getCacheSyncDiscussionMember().clear();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                //注销信息
                String  url = WeaverApplication.application.getServerAddress() + "/api/passport/logout";
                // The logout request is best effort here. Any failure is only logged, so the
                // database is still closed and call() returns true.
                try {
                    OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EM_DBHelper.getEMDBHelper().closeDB();
                return true;
            }
        }, new com.ecology.view.task.Callback<Boolean>() {

            @Override
            public void onCallback(Boolean pCallbackValue) {
                // A toast shows the "no_password_to_login" text before the screen change.
                ActivityUtil.DisplayToast(SwitchAccountActivity.this, LanguageUtil.getText(SwitchAccountActivity.this, "no_password_to_login"));
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
                //清除消息数量
                try {
                    // The cached notification counts are cleared so the old account's unread
                    // badges do not carry over.
                    RongContext.getInstance().mNotificationCache.map.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("name", name);
                intent.putExtra("password", "");
                intent.putExtra("isFromSwitchAccount", true);
                // Besides the prefill values, the flags isFromSwitchAccount and shouldAutoLogin
                // are passed for ServerActivity to act on.
                intent.putExtra("shouldAutoLogin", true);
                startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, new com.ecology.view.task.Callback<Exception>() {

            @Override
            public void onCallback(Exception pCallbackValue) {
                ActivityUtil.DisplayToast(SwitchAccountActivity.this, LanguageUtil.getText(SwitchAccountActivity.this, "no_password_to_login"));
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
                //清除消息数量
                try {
                    RongContext.getInstance().mNotificationCache.map.clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("name", name);
                intent.putExtra("password", "");
                intent.putExtra("isFromSwitchAccount", true);
                intent.putExtra("shouldAutoLogin", true);
                startActivity(intent);
                AppClose.getInstance().closeAll();
            }
        }, false, true);

    }

    /**
     * Logs out of the current server, then logs in with the saved credentials on loginServer.
     * call() signals each failure by returning an exception object rather than throwing it. It
     * returns null on full success, and the result callback dispatches on the returned type. A
     * throw that escapes call() reaches the exception callback, which uses isLogoutSuccess to
     * decide between a toast and going to ServerActivity.
     */
    private void changeAccount(final String loginServer, final String name, final String password) {
        EMobileTask.doAsync(this, null, getString(R.string.doc_net_request), new Callable<Object>() {
            @Override
            public Object call() {
                String LogoutFailedTip = LanguageUtil.getText(SwitchAccountActivity.this, "count_loginout_failed");
                // A nonzero errcode from the old server stops the switch before anything is torn
                // down, so the current session stays usable. A thrown network error is only
                // logged, and the switch carries on as if the logout had succeeded. The tip
                // becomes the localized prefix plus errmsg, ":" and errcode.
                try {
                    String logoutUrl = server + "/api/passport/logout";
                    JSONObject jsonObject = OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(logoutUrl, 5, 5);
                    String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                    if (!"0".equals(errcode)) {
                        String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                        errmsg += ":" + errcode;
                        LogoutFailedTip += errmsg;
                        LogoutException logoutException = new LogoutException(LogoutFailedTip);
                        return logoutException;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // From here on the old session is gone. This flag is what the exception callback
                // checks to decide whether the user has to be sent to ServerActivity.
                isLogoutSuccess = true;
                // The "outing" flag stays set while the switch runs. Both callbacks clear it.
                RongIM.getInstance().setisOuting(true);
                //关闭xmpp连接
                RongIM.getInstance().disconnectionXmpp();
                MessageService.getInstance().destoryLoginThread();
                EM_DBHelper.getEMDBHelper().closeDB();
                try {
                    RongContext.getInstance().getCacheSyncDiscussionMember().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The app is marked logged out before the new login. Only a fully successful
                // switch sets this back to false, in the result callback.
                WeaverApplication.mPref.edit().putBoolean("isLogOut", true).commit();
                //服务器设置
                String failedtip = LanguageUtil.getText(SwitchAccountActivity.this, "get_config_failed");
                JSONObject json;
                try {
                    // Fetches the new server's settings. Any thrown error here returns a
                    // GetSetException with the "no_wifi_or_server_error" text, and a nonzero
                    // errcode returns one carrying errmsg and errcode.
                    String settingUrl = loginServer + "/passport/getsetting?em_client_type=3";
                    json = OkHttpHelper.getInstance(SwitchAccountActivity.this).getAndGetJson(settingUrl);
                    String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                    if (!"0".equals(errcode)) {
                        String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                        errmsg += ":" + errcode;
                        failedtip += errmsg;
                        GetSetException getSetException = new GetSetException(failedtip);
                        return getSetException;
                    } else {
                        // When the server requires a login captcha, no direct login is tried. The
                        // settings are still saved, and a GetSetException flagged with
                        // setServerOpenSafeVertify is returned, so the callback opens
                        // ServerActivity for a manual login.
                        final boolean isSafeTurnOn = "1".equals(ActivityUtil.getDataFromJson(json, "enable_login_captcha"));
                        try {
                            // A parse or write failure in the settings only logs. The switch
                            // continues with whatever settingInfo then holds.
                            WeaverApplication.settingInfo = new Gson().fromJson(json.toString(), SettingInfo.class);
                            SettingInfoUtil.writeObject(WeaverApplication.settingInfo, loginServer, "SettingInfo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (isSafeTurnOn) {
                            GetSetException getSetException = new GetSetException(LanguageUtil.getText(SwitchAccountActivity.this, "to_login_activity"));
                            getSetException.setServerOpenSafeVertify(isSafeTurnOn);
                            return getSetException;
                        }

                    }
                } catch (Exception e) {
                    failedtip += LanguageUtil.getText(SwitchAccountActivity.this, "no_wifi_or_server_error");
                    GetSetException getSetException = new GetSetException(failedtip);
                    return getSetException;
                }
                // The failure tip prefix is reset for the login step, so errors from the settings
                // step do not leak into login messages.
                failedtip = LanguageUtil.getText(SwitchAccountActivity.this, "login_failure") + ":";
                // 登录
                try {
                    String loginurl = loginServer + "/passport/login";
                    // The response is kept in the loginJson field, so the result callback can look
                    // for "errurl" after a failed login. If Login throws, loginJson keeps its
                    // earlier value.
                    loginJson = WeaverUtil.Login(SwitchAccountActivity.this, loginurl, name, password, "", "");
                    String errcode = ActivityUtil.getDataFromJson(loginJson, "errcode");
                    if (!"0".equals(errcode)) {
                        String errmsg = ActivityUtil.getDataFromJson(loginJson, "errmsg");
                        errmsg += ":" + errcode;
                        failedtip += errmsg;
                        LoginException loginException = new LoginException(failedtip);
                        return loginException;
                    }
                } catch (Exception e) {
                    String tip = failedtip + LanguageUtil.getText(SwitchAccountActivity.this, "no_wifi_or_server_error");
                    LoginException loginException = new LoginException(tip);
                    return loginException;
                }
                // The server and name are set in the application first. The user name is set again
                // below from the login response's base_user_name.
                WeaverApplication.application.setServerAddress(loginServer);
                WeaverApplication.application.setCurrentUserName(name);
                String userId = ActivityUtil.getDataFromJson(loginJson, "base_user_id");
                WeaverApplication.application.setBaseUserId(userId);
                try {
                    // The saved config is reloaded, or a new one is created when none is stored,
                    // before the new server's flags are copied in. `json` is the settings
                    // response, which is always assigned by this point because every failure above
                    // returns.
                    WeaverApplication.config = (Config) ObjectToFile.readObject(SwitchAccountActivity.this, "config", null);
                    if (WeaverApplication.config == null) WeaverApplication.config = new Config();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each "1" string in the settings response becomes a boolean. Any other value,
                // including a missing key, gives false.
                WeaverApplication.config.enable_register = "1".equals(ActivityUtil.getDataFromJson(json, "enable_register"));
                WeaverApplication.config.enable_retrieve = "1".equals(ActivityUtil.getDataFromJson(json, "enable_retrieve"));
                WeaverApplication.config.custom_retrieve_page = ActivityUtil.getDataFromJson(json, "custom_retrieve_page");
                WeaverApplication.config.enable_login_captcha = "1".equals(ActivityUtil.getDataFromJson(json, "enable_login_captcha"));
                WeaverApplication.config.enable_register_captcha = "1".equals(ActivityUtil.getDataFromJson(json, "enable_register_captcha"));
                WeaverApplication.config.enable_sms_captcha = "1".equals(ActivityUtil.getDataFromJson(json, "enable_sms_captcha"));
                //账号主页上的显示项控制
                WeaverApplication.config.enable_update_baseinfo = "1".equals(ActivityUtil.getDataFromJson(json, "enable_update_baseinfo"));
                WeaverApplication.config.enable_update_password = "1".equals(ActivityUtil.getDataFromJson(json, "enable_update_password"));
                //保存token
                String access_token = ActivityUtil.getDataFromJson(loginJson, "access_token");
                OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(access_token);
                Contacts contacts = new Contacts();
                contacts.operationLogId = ActivityUtil.getDataFromJson(loginJson, "operationLogId");
                contacts.gender = ActivityUtil.getDataFromJson(loginJson, "gender");
                contacts.nickName = ActivityUtil.getDataFromJson(loginJson, "base_nick_name");
                contacts.mobile = ActivityUtil.getDataFromJson(loginJson, "mobile");
                contacts.avatar = ActivityUtil.getDataFromJson(loginJson, "avatar");
                contacts.userName = ActivityUtil.getDataFromJson(loginJson, "base_user_name");
                contacts.userId = ActivityUtil.getDataFromJson(loginJson, "base_user_id");
                contacts.email = ActivityUtil.getDataFromJson(loginJson, "email");
                contacts.birthday = ActivityUtil.getDataFromJson(loginJson, "birthday");
                contacts.enable_redpacket = ActivityUtil.getDataFromJson(loginJson, "enable_redpacket");
                contacts.work_status_icon = ActivityUtil.getDataFromJson(loginJson, "work_cond_icon");
                contacts.work_status_text = ActivityUtil.getDataFromJson(loginJson, "work_cond_txt");
                // The login id, password and server come from the saved row rather than the
                // response, so the next loadData can match this account as the current one.
                contacts.loginId = name;
                contacts.password = password;
                contacts.server = loginServer;
                WeaverApplication.config.contacts = contacts;
                WeaverApplication.config.msg_token = access_token;
                WeaverApplication.application.setBaseUserId(contacts.userId);
                WeaverApplication.application.setCurrentUserName(contacts.userName);
                RongContext.getInstance().setEnableRedpacket(contacts.enable_redpacket);
                // The config is written to storage only after contacts and the token are filled
                // in, so the stored config describes the new account.
                ObjectToFile.writeObject(SwitchAccountActivity.this, WeaverApplication.config, "config", null);

                String themeServerConfigUrl;
                themeServerConfigUrl = loginServer + "/api/theme/client/get?client_type=3";
                // The theme configuration for client_type=3 is cached from the new server before
                // the main screen opens.
                WeaverUtil.cacheServerConfigData(SwitchAccountActivity.this, loginServer, themeServerConfigUrl);

                //获取sw的token
                RongIM.getSwToken(loginServer);

                //初始化数据库
                String fileName = loginServer + contacts.userId;
                fileName = fileName.replace(".", "");
                fileName = fileName.replace("/", "");
                fileName = fileName.replace(":", "");
                fileName = fileName.replace("https", "");
                fileName = fileName.replace("http", "");
                EM_DataBase.checkSHUDB(SwitchAccountActivity.this, fileName);
                //保存账号+服务地址到数据库
                String historyServer = loginServer;
                if (historyServer.endsWith("/emp")) {
                    try {
                        historyServer = historyServer.substring(0, historyServer.lastIndexOf("/emp"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CommonSqlHelper.getHelper().insertAccountHistory(SwitchAccountActivity.this, historyServer, name, password);
                // null is the only success signal the result callback recognises.
                return null;
            }
        }, new com.ecology.view.task.Callback<Object>() {

            @Override
            public void onCallback(Object o) {
                // These steps run for every returned result: the switch flag is set for the
                // pattern lock, the WebView cache and cookies are cleared, and the outing flag is
                // cleared.
                PatternLockUtils.setSwitchAccountSymb(true);
                WebViewUtil.getInstance().clearWebViewCache(SwitchAccountActivity.this);
                WebViewUtil.getInstance().clearWebViewCookie(SwitchAccountActivity.this);
                RongIM.getInstance().setisOuting(false);
                // On success the logged-out flag is cleared and MainActivity opens for the new
                // server. Every other activity is then closed.
                if (o == null) {
                    WeaverApplication.mPref.edit().putBoolean("isLogOut", false).commit();
                    Intent intent = new Intent(SwitchAccountActivity.this, MainActivity.class);
                    intent.putExtra("server", loginServer);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    AppClose.getInstance().closeAll();
                } else if (o instanceof LogoutException) {
                    // 退出失败，错误提示
                    ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this, (LogoutException) o);
                } else if (o instanceof GetSetException) {
                    // 获取配置的信息失败
                    ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this, (GetSetException) o);
                    // Settings failures, captcha-required servers included, drop the token and
                    // open ServerActivity pre-filled with the server, name and password.
                    OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                    Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                    intent.putExtra("server", loginServer);
                    intent.putExtra("name", name);
                    intent.putExtra("password", password);
                    intent.putExtra("isFromSwitchAccount", true);
                    startActivity(intent);
                    AppClose.getInstance().closeAll();
                } else if (o instanceof LoginException) {
                    // 登录失败
                    ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this, (LoginException) o);
                    OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                    // If the failed login response carries a non-empty "errurl", the
                    // device-binding flow in SsoLoginUtil takes over. Otherwise the user is sent
                    // to ServerActivity like a settings failure. Every activity is closed in both
                    // cases.
                    if (loginJson != null && loginJson.length() > 0 && loginJson.has("errurl") && !TextUtils.isEmpty(ActivityUtil.getDataFromJson(loginJson, "errurl"))) {
                        SsoLoginUtil.toBindDevice(loginJson);
                    } else {
                        Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                        intent.putExtra("server", loginServer);
                        intent.putExtra("name", name);
                        intent.putExtra("password", password);
                        intent.putExtra("isFromSwitchAccount", true);
                        startActivity(intent);
                    }
                    AppClose.getInstance().closeAll();
                }
            }
        }, new com.ecology.view.task.Callback<Exception>() {

            @Override
            public void onCallback(Exception pCallbackValue) {
                // Reached when call() throws instead of returning. The outing flag is cleared and
                // the switch flag is set, as in the result callback.
                RongIM.getInstance().setisOuting(false);
                PatternLockUtils.setSwitchAccountSymb(true);
                // If the old session was already torn down, staying here would leave no logged-in
                // account, so the user goes to ServerActivity with the credentials. Otherwise only
                // a toast is shown and the current account remains.
                if(isLogoutSuccess){
                    ActivityUtil.DisplayToast(SwitchAccountActivity.this, LanguageUtil.getText(SwitchAccountActivity.this, "new_failed"));
                    OkHttpHelper.getInstance(SwitchAccountActivity.this).setAccess_token(null);
                    Intent intent = new Intent(SwitchAccountActivity.this, ServerActivity.class);
                    intent.putExtra("server", loginServer);
                    intent.putExtra("name", name);
                    intent.putExtra("password", password);
                    intent.putExtra("isFromSwitchAccount", true);
                    startActivity(intent);
                    AppClose.getInstance().closeAll();
                }else{
                    ExceptionWorkAndToast.ExceptionToast(SwitchAccountActivity.this, pCallbackValue);
                }
            }
        }, false, true);
    }

    /**
     * Shared by changeAccount's background step, which writes it, and its result callback, which
     * reads it.
     */
    private JSONObject loginJson;

    /**
     * Binds the account rows to the list. It shows each row's "kogh" and "dpue" values with
     * localized labels, and a marker on the row whose isSelected is "1".
     */
    class SelectAdapter extends BaseAdapter {
        ArrayList<Map<String, String>> historys;

        /**
         * A null list becomes an empty one, so getCount and getView never meet null.
         */
        public SelectAdapter(ArrayList<Map<String, String>> historys) {
            this.historys = historys;
            if (this.historys == null)
                this.historys = new ArrayList<Map<String, String>>();
        }

        @Override
        public int getCount() {
            return historys.size();
        }

        @Override
        public Object getItem(int position) {
            // Always returns null, so callers must read rows from the list passed in rather than
            // through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, which is the same index the click handler uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Row views are inflated once and then reused. The Holder stored in the view tag saves
            // the findViewById lookups on rebind.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(SwitchAccountActivity.this, R.layout.switch_list_item, null);
                holder.switch_list_item_user = (TextView) convertView.findViewById(R.id.switch_list_item_user);
                holder.switch_list_item_server = (TextView) convertView.findViewById(R.id.switch_list_item_server);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
                holder.server_add = (TextView) convertView.findViewById(R.id.server_add);
                holder.all_line = convertView.findViewById(R.id.all_line);
                holder.line = convertView.findViewById(R.id.line);
                holder.selected = convertView.findViewById(R.id.selected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The labels are normalized: the four-space HTML entity, full-width and ASCII colons
            // and every space are removed, then one full-width colon is added. For example, "Login
            // user:" becomes "Loginuser：". A null label is left null.
            String serverAddress = LanguageUtil.getText(SwitchAccountActivity.this, "serverAdd");
            String userName = LanguageUtil.getText(SwitchAccountActivity.this, "login_user");
            if (serverAddress != null) {
                serverAddress = serverAddress.replace("&#160;&#160;&#160;&#160;", "").replace("：", "").replace(":", "").replace(" :", "").replace(" ", "");
                serverAddress += "：";
            }
            if (userName != null) {
                userName = userName.replace("&#160;&#160;&#160;&#160;", "").replace("：", "").replace(":", "").replace(" :", "").replace(" ", "");
                userName += "：";
            }
            holder.switch_list_item_user.setText(userName);
            holder.switch_list_item_server.setText(serverAddress);

            Map<String, String> map = historys.get(position);
            String username = map.get("kogh");
            String serverAdd = map.get("dpue");
            holder.user_name.setText(username);
            holder.server_add.setText(serverAdd);

            // Only the last row shows the full-width divider, and the others show the short line.
            // Both are set on every bind because reused views keep their earlier visibility.
            if (position == historys.size() - 1) {
                holder.all_line.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
            } else {
                holder.all_line.setVisibility(View.GONE);
                holder.line.setVisibility(View.VISIBLE);
            }

            // Visibility is set in both branches, so a reused view never keeps another row's
            // selected marker.
            if ("1".equals(map.get("isSelected"))) {
                holder.selected.setVisibility(View.VISIBLE);
            } else {
                holder.selected.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches one row's child views, filled in once when that row is inflated.
         */
        class Holder {
            TextView switch_list_item_user;
            TextView switch_list_item_server;
            TextView user_name;
            TextView server_add;
            View all_line;
            View line;
            View selected;
        }
    }
}
