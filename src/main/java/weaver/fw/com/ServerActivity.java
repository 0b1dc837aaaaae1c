/*
 * Lets the user enter, scan or pick a server address, checks it against the server's settings
 * endpoint and then hands off to the login flow. onCreate prefills the address field, wires the
 * confirm, scan, clear and history controls, and loads saved account history in the background.
 * The confirm handler normalizes the address, fetches settings (retrying once over https on a
 * redirect), copies them into global config and then either returns a result to its caller or
 * opens the login screen. onResume refreshes VPN flags, and the history popup with its adapter
 * lets the user select or delete saved entries, with the selected entry (curSelect) shared by the
 * popup, the key listener and the confirm callback.
 */
package weaver.fw.com;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.RedircetException;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.sqlite.CommonSqlHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.PopNoRecordProxy;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.SuspensionManager;
import com.zalmevel.platform.xmpp.MessageService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.DrawableTintUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.SettingInfoUtil;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.TopVPNHelper;
import weaver.fw.com.weaverlibrary.R;

/**
 * Screen for choosing the server. The address typed in server_edit is normalized into the server
 * field before any request, and a successful settings fetch is the only path that stores it and
 * moves on to login.
 */
public class ServerActivity extends BaseActivity {

    private EditText server_edit;
    private TextView btn_login;
    private ImageView selectButton, clearAllButton;
    /**
     * Saved account rows, newest first, as filled by requestLocalHistory; the popup list and
     * SelectAdapter read this field directly, so replacing or shrinking it changes what they show.
     */
    private ArrayList<Map<String, String>> historys = new ArrayList<>();
    private Activity context;
    private String errmsg;
    private PopupWindow pop;
    private TopVPNHelper helper = new TopVPNHelper();
    private boolean isTopVpn;
    private boolean issuseVpn;
    private boolean isFromLogin;
    private boolean isFromSwitchAccount;
    private View server_layout;
    /**
     * History entry last picked from the popup; its "kogh" and "ojgated" values are forwarded as
     * credentials on confirm. Pressing delete in the field sets it back to null so edited
     * addresses no longer carry those credentials.
     */
    private Map<String, String> curSelect;
    /**
     * User name from the picked history entry, saved into the application on a successful confirm;
     * it stays null if nothing was picked.
     */
    private String currentUserName;
    private SimpleDateFormat format;
    {
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Set by the settings response when it lists languages, and passed to the next screen as the
     * isOpenMultiLanguage extra.
     */
    private boolean isOpenMultiLanguage = false;
    /**
     * Languages parsed from the latest settings response; cleared at the start of each confirm so
     * entries from an earlier server never mix in.
     */
    private List<LanguageBean> mLanguageBeanList = null;
    /**
     * Privacy texts and links from the latest settings response, or null when the response had no
     * privacy_info object; sent on as the privacyInfo extra.
     */
    private PrivacyInfo privacyInfo;
    /**
     * Guards requestVPNStatus against starting a second check while one is running; both of its
     * callbacks reset it.
     */
    private boolean isRequesting;

    /**
     * Opens this screen with no extras, so every flag read from the intent in onCreate takes its
     * default of false or null.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ServerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_layout);

        Window window = getWindow();
        // FLAG_SECURE stops the window content from appearing in screenshots and screen
        // recordings, since the history popup can show user names and addresses.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setText("VPN");
        tv_right.setVisibility(View.GONE);
        tv_right.setTextColor(getResources().getColor(R.color.blue));
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        context = this;

        mLanguageBeanList = new ArrayList<LanguageBean>();

        // 回到登录（当前页面），就需要终止被通知登录的阻塞
        MessageService.getInstance().destoryLoginThread();
        SuspensionManager.getInstance().remobeSuspension();

        Intent intent = getIntent();
        isFromLogin = intent.getBooleanExtra("isFromLogin", false);

        findViewById(R.id.head_layout).setBackgroundResource(R.color.white);
        setStatusBarColorBg(getResources().getColor(R.color.white));

        final TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(LanguageUtil.getText(this,"server"));
        title.setTextColor(getResources().getColor(R.color.black));
        server_edit = (EditText) findViewById(R.id.server_edit);

        // Prefill order: a server passed in on an account switch wins, then the fixed default
        // address when nothing is saved, otherwise the saved address without its "/emp" suffix.
        String serverAddress = WeaverApplication.application.getServerAddress();
        final String userNameFromSwitchAccount;
        final String passwordFromSwitchAccount;
        final String serverString;
        isFromSwitchAccount = intent.getBooleanExtra("isFromSwitchAccount", false);

        serverString = intent.getStringExtra("server");
        userNameFromSwitchAccount = intent.getStringExtra("name");
        passwordFromSwitchAccount = intent.getStringExtra("password");

        if(isFromSwitchAccount && StringUtil.isNotEmpty(serverString)) {
            server_edit.setText(WeaverApplication.addressNoEmp(serverString));
        }else if(StringUtil.isEmpty(serverAddress)){
            server_edit.setText("https://mobile.example:9443");
        } else {
            String serverEdit = "";
            if (serverAddress != null && serverAddress.endsWith("/emp")) {
                try {
                    serverEdit = serverAddress.substring(0, serverAddress.lastIndexOf("/emp"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                server_edit.setText(serverEdit);
            } else {
                server_edit.setText(serverAddress);
            }
        }

        server_edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Returning false lets the EditText still perform the deletion; only the link to
                // the picked history entry is dropped.
                if (i == KeyEvent.KEYCODE_DEL) {
                    curSelect = null;
                }
                return false;
            }
        });

        btn_login = (TextView) findViewById(R.id.btn_login);
        btn_login.setText(LanguageUtil.getText(this, "pl_confirm"));
        selectButton = (ImageView) findViewById(R.id.selectButton);
        DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(getResources().getColor(R.color.work_center_divider)),selectButton);
        //清除当前服务器地址按钮
        clearAllButton = (ImageView) findViewById(R.id.clearAllButton);
        DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(getResources().getColor(R.color.work_center_divider)),clearAllButton);
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击清除当前服务器地址按钮，则将输入框置为空
                if(null !=server_edit) {
                    server_edit.setText("");
                }
            }
        });
        server_layout = findViewById(R.id.server_layout);
        // Confirm handler. Clears cached language data, normalizes the typed address, fetches the
        // server's settings in the background and, on success, stores them and routes to login. It
        // is also triggered by performClick when the intent asks for auto-login.
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view2) {

                // Language caches from the previously used server are wiped before the new server
                // is contacted, so the next screen starts from the new server's language list.
                clearMultiLanguageCacheData();
                mLanguageBeanList.clear();
                try {
                    server = server_edit.getText().toString();

                    if (StringUtil.isEmpty(server)) {
                        ActivityUtil.DisplayToast(ServerActivity.this, "地址不能为空");
                        return;
                    }

                    if (StringUtil.isNotEmpty(server) && server.endsWith("/")) {
                        while (server.endsWith("/")) {
                            server = server.substring(0, server.length() - 1);
                        }
                    }
                    if (!server.startsWith("http")) {
                        server = "http://" + server;
                    }
                    if (!server.endsWith("/emp")) {
                        server += "/emp";
                    }

                    // ActivityUtil.isValid decides whether the normalized address may be used;
                    // when it returns false nothing is requested and the field is left unchanged.
                    if (!ActivityUtil.isValid(ServerActivity.this, server)) {
                        return;
                    }

                    EMobileTask.doAsync(
                            ServerActivity.this,
                            null,
                            getString(R.string.vertify_server),

                            new Callable<Boolean>() {

                                @Override
                                public Boolean call() throws Exception {
                                    JSONObject json = null;
                                    boolean redicetException = false;
                                    String request = server
                                            + "/passport/getsetting?em_client_type=3";

                                    try {
                                        // The request is made with redirects forbidden; a redirect
                                        // surfaces as RedircetException, which is taken as a hint
                                        // to retry over https, while any other exception is
                                        // rethrown unchanged.
                                        json = OkHttpHelper.getInstance(ServerActivity.this).getAndGetJsonForbidRedicet(request);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (e instanceof RedircetException) {
                                            redicetException = true;
                                        } else {
                                            throw e;
                                        }
                                    }

                                    if (redicetException) {
                                        server = server.replaceFirst("http://",
                                                "https://");
                                        request = server
                                                + "/passport/getsetting?em_client_type=3";
                                        json = OkHttpHelper.getInstance(ServerActivity.this).getAndGetJsonForbidRedicet(request);
                                    }

                                    String errorno = ActivityUtil.getDataFromJson(json, "errorno");
                                    //根据服务器返回的errorno，判断是否是E6服务器
                                    if ("005".equals(errorno)) {
                                        throw new ServerMessageException("\u8bf7\u4f7f\u7528E-Mobile 6 app\u767b\u5f55\u6b64\u7cfb\u7edf");
                                    }

                                    String errcode = ActivityUtil.getDataFromJson(json,
                                            "errcode");
                                    // On errcode "0" the response is copied into the global
                                    // config. Each flag becomes true only when its value is
                                    // exactly "1", so a missing key or any other value gives
                                    // false.
                                    if ("0".equals(errcode)) {
                                        WeaverApplication.config.enable_register = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_register"));
                                        WeaverApplication.config.enable_retrieve = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_retrieve"));

                                        WeaverApplication.config.custom_retrieve_page = ActivityUtil
                                                .getDataFromJson(json,
                                                        "custom_retrieve_page");
                                        WeaverApplication.config.enable_login_captcha = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_login_captcha"));
                                        WeaverApplication.config.enable_register_captcha = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_register_captcha"));
                                        WeaverApplication.config.enable_sms_captcha = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_sms_captcha"));
                                        WeaverApplication.config.enable_update_baseinfo = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_update_baseinfo"));
                                        WeaverApplication.config.enable_update_password = "1"
                                                .equals(ActivityUtil
                                                        .getDataFromJson(
                                                                json,
                                                                "enable_update_password"));

                                        // Most client options come from the nested config_info
                                        // object; update_check_android below is the one flag in
                                        // this run read from the top-level response instead.
                                        JSONObject conconfig_Json = ActivityUtil
                                                .getJSONFromJson(json,
                                                        "config_info");
                                        WeaverApplication.config.cid = ActivityUtil
                                                .getDataFromJson(conconfig_Json,
                                                        "cid");
                                        WeaverApplication.config.msg_file_allow_exts = ActivityUtil
                                                .getDataFromJson(
                                                        conconfig_Json,
                                                        "msg_file_allow_exts");
                                        WeaverApplication.config.and_force_update = "1"
                                                .equals(ActivityUtil.getDataFromJson(
                                                        conconfig_Json,
                                                        "and_force_update"));
                                        WeaverApplication.config.forbid_virtual = "1".equals(ActivityUtil.getDataFromJson(conconfig_Json,
                                                "forbid_virtual"));

                                        /**
                                         * app活体检测增加人脸方向提示
                                         */
                                        WeaverApplication.config.face_pos_yaw = "1".equals(ActivityUtil.getDataFromJson(conconfig_Json,
                                                "face_pos_yaw"));
                                        WeaverApplication.config.and_pre_update = "1".equals(ActivityUtil.getDataFromJson(conconfig_Json,
                                                "and_pre_update"));

                                        WeaverApplication.config.update_check_android = "1".equals(ActivityUtil.getDataFromJson(json,
                                                "update_check_android"));

                                        // This flag uses a different rule: it is true only when
                                        // app_call_btn_mode is "2", so "1" or a missing value
                                        // gives false.
                                        WeaverApplication.config.app_call_btn_mode_open = "2".equals(ActivityUtil.getDataFromJson(conconfig_Json,
                                                "app_call_btn_mode"));
                                        WeaverApplication.config.app_call_dial_disable = "1".equals(ActivityUtil.getDataFromJson(conconfig_Json,
                                                "app_call_dial_disable"));

                                        WeaverApplication.config.video_count_limit = ActivityUtil.getIntegerDataFromJson(conconfig_Json,
                                                "video_count_limit");

                                        //获取登录隐私信息
                                        if (json.has("privacy_info")) {
                                            // A new PrivacyInfo is built for each response, and
                                            // the else branch resets it to null, so texts from a
                                            // previously checked server are never forwarded.
                                            privacyInfo = new PrivacyInfo();

                                            JSONObject privacy_json = ActivityUtil
                                                    .getJSONFromJson(json,
                                                            "privacy_info");
                                            privacyInfo.login_txt = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "login_txt");
                                            privacyInfo.login_link = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "login_link");
                                            privacyInfo.enable_login = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "enable_login");
                                            privacyInfo.login_color = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "login_color");
                                            privacyInfo.about_txt = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "about_txt");
                                            privacyInfo.enable_about = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "enable_about");
                                            privacyInfo.login_check = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "login_check");
                                            privacyInfo.login_default = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "login_default");
                                            privacyInfo.login_tips = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "login_tips");
                                            privacyInfo.about_link = ActivityUtil
                                                    .getDataFromJson(privacy_json,
                                                            "about_link");
                                        } else {
                                            privacyInfo = null;
                                        }

                                        JSONArray langlist_Json = ActivityUtil.getArrDataFromJson(json, "langlist");
                                        // A non-empty langlist turns multi-language on both
                                        // globally and for this screen; a missing or empty list
                                        // turns it off.
                                        if(langlist_Json != null && langlist_Json.length() > 0){
                                            WeaverApplication.config.enable_multiLanguage = true;
                                            isOpenMultiLanguage = true;
                                            try {
                                                List<LanguageBean> languageList = new ArrayList<LanguageBean>();
                                                for(int i = 0; i < langlist_Json.length(); i++){
                                                    JSONObject jsonObject = langlist_Json.getJSONObject(i);
                                                    LanguageBean bean = new LanguageBean();
                                                    bean.lang_name = ActivityUtil.getDataFromJson(jsonObject, "lang_name");
                                                    bean.lang_tag = ActivityUtil.getDataFromJson(jsonObject, "lang_tag");
                                                    bean.isdefault = ActivityUtil.getDataFromJson(jsonObject, "isdefault");
                                                    bean.showorder = ActivityUtil.getDataFromJson(jsonObject, "showorder");
                                                    languageList.add(bean);
                                                }
                                                // Beans are collected in a local list and appended
                                                // only after the whole array parsed; if any element
                                                // fails, the exception is caught and no language
                                                // from this response is added.
                                                if (languageList.size() > 0) {
                                                    mLanguageBeanList.addAll(languageList);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else{
                                            WeaverApplication.config.enable_multiLanguage = false;
                                            isOpenMultiLanguage = false;
                                        }
                                        //设置保存以及全局对象初始化
                                        SettingInfo setting = new Gson().fromJson(json.toString(), SettingInfo.class);
                                        WeaverApplication.settingInfo = setting;
                                        SettingInfoUtil.writeObject(WeaverApplication.settingInfo, server, "SettingInfo");
                                        return true;
                                    }
                                    // Any other errcode becomes an error message built from errmsg
                                    // and the code, for example errmsg "busy" with errcode "2"
                                    // gives "busy:2".
                                    throw new ServerMessageException(ActivityUtil.getDataFromJson(json, "errmsg") + ":" + errcode);
                                }
                            }, new Callback<Boolean>() {

                                @Override
                                public void onCallback(Boolean bool) {
                                    // Success path: the address and picked user name are saved
                                    // first, the welcome picture download starts, and the stored
                                    // language choice is reset to empty before moving on.
                                    if (bool) {
                                        WeaverApplication.application.setServerAddress(server);
                                        WeaverApplication.application.setCurrentUserName(currentUserName);
                                        PictureUrlUtil.downloadWelPicture(ServerActivity.this);
                                        selectLanguage("");
                                        LogUtils.showErrorLog("dev_log_user", "ServerActivity的onClick的回调中（）：值为空");
                                        // When this screen was opened from login, the result goes
                                        // back to that screen with the checked server, privacy
                                        // data, language flag and, if a history entry was picked,
                                        // its credentials. A custom SSO login page instead opens
                                        // that page and closes all screens.
                                        if(isFromLogin){
                                            Intent intent = new Intent();
                                            if (curSelect != null) {
                                                intent.putExtra("name", curSelect.get("kogh"));
                                                intent.putExtra("password", curSelect.get("ojgated"));
                                            }
                                            intent.putExtra("privacyInfo", privacyInfo);
                                            intent.putExtra("server", server);
                                            intent.putExtra("isOpenMultiLanguage",isOpenMultiLanguage);
                                            // Both SSO branches go by
                                            // SsoLoginUtil.isHasCustomLoginPage, which reads the
                                            // SettingInfo just stored above.
                                            if (SsoLoginUtil.isHasCustomLoginPage()) {
                                                SsoLoginUtil.goToSsoLogin(ServerActivity.this);
                                                AppClose.getInstance().closeAll();
                                            } else {
                                                setResult(Activity.RESULT_OK, intent);
                                                finish();
                                            }
                                        }else{
                                            if (SsoLoginUtil.isHasCustomLoginPage()) {
                                                SsoLoginUtil.goToSsoLogin(ServerActivity.this);
                                                finish();
                                            } else {
                                                // Opens the login screen directly;
                                                // shouldRequestServerSetting is false because the
                                                // settings were just fetched and stored above.
                                                Intent intent = new Intent(ServerActivity.this, LoginActivity.class);
                                                intent.putExtra("server", server);
                                                intent.putExtra("isOpenMultiLanguage",isOpenMultiLanguage);
                                                intent.putExtra("shouldRequestServerSetting", false);
                                                intent.putExtra("privacyInfo", privacyInfo);
                                                //用户名，密码识别判断条件
                                                if (curSelect == null && isFromSwitchAccount) {
                                                    intent.putExtra("name", userNameFromSwitchAccount);
                                                    intent.putExtra("password", passwordFromSwitchAccount);
                                                    intent.putExtra("isFromSwitchAccount", true);
                                                } else if (curSelect != null) {
                                                    intent.putExtra("name", curSelect.get("kogh"));
                                                    intent.putExtra("password", curSelect.get("ojgated"));
                                                    if(null != getIntent()) {
                                                        intent.putExtra("isFromSwitchAccount", isFromSwitchAccount);
                                                    }
                                                }
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    } else {
                                        ActivityUtil.DisplayToast(ServerActivity.this,errmsg);
                                    }
                                }

                            }, new Callback<Exception>() {

                                @Override
                                public void onCallback(Exception e) {
                                    // Network failures, the redirect retry failing and the
                                    // ServerMessageException cases above all end here and are
                                    // shown as a toast.
                                    ExceptionWorkAndToast.ExceptionToast(
                                            ServerActivity.this, e);
                                }
                            }, false, true);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }
        });

        // History is loaded before a possible auto-login so the select button can appear even if
        // the user later comes back to this screen.
        requestLocalHistory();

        // 前一个页面已经判断标记，直接进入到后一个页面
        if (intent.getBooleanExtra("shouldAutoLogin", false)) {
            btn_login.performClick();
        }

        ImageView img_input_cammer = (ImageView) findViewById(R.id.img_input_cammer);
        DrawableTintUtil.tintListDrawable(ColorStateList.valueOf(getResources().getColor(R.color.work_center_divider)), img_input_cammer);
        img_input_cammer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without camera permission the tap does nothing; the scanner is started only when
                // the check passes.
                if (!ActivityUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                    return;
                }

                Intent innerIntent = ScanningActivity.getQRResultIntent(ServerActivity.this);
                // Scanner result arrives through AvoidOnResult with request code 5000, which is
                // checked again below before the extras are read.
                new AvoidOnResult(ServerActivity.this).startForResult(innerIntent, 5000, new AvoidOnResult.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == RESULT_OK) {
                            // A successful result with no data makes the button click itself
                            // again, which reopens the scanner.
                            if (data == null) {
                                //barcode返回data为null
                                v.performClick();
                                return;
                            }
                            if (requestCode == 5000) {
                                Bundle bundle = data.getExtras();
                                // Only results with result_type 1 and a non-empty result_string
                                // replace the address; other scan results are ignored.
                                if ((bundle != null) && (bundle.getInt("result_type") == 1)) {
                                    String serverScan = bundle.getString("result_string");
                                    if (!TextUtils.isEmpty(serverScan)) {
                                        server_edit.setText(serverScan);
                                        setServerSelectionEnd();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

        // The clear button is shown only while the field has focus; INVISIBLE rather than GONE
        // keeps the layout from shifting when focus moves.
        server_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if(hasFocus){
                        if(clearAllButton != null) {
                            clearAllButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if(clearAllButton != null) {
                            clearAllButton.setVisibility(View.INVISIBLE);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Puts the cursor after the prefilled address so typing continues at its end.
        setServerSelectionEnd();
    }

    /**
     * 将光标移到服务器地址输入框末尾
     */
    private void setServerSelectionEnd() {
        // Does nothing for a missing field or an empty text; otherwise the selection index equals
        // the text length, e.g. a 20-character address puts the cursor at 20.
        try {
            if (null == server_edit) {
                return;
            }

            String serverTrim = server_edit.getText().toString();
            if (serverTrim.length() == 0) {
                return;
            }

            int serverLength = serverTrim.length();
            server_edit.setSelection(serverLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VPN flags are checked again on every return to this screen, since the VPN state may
        // change while the app is in the background.
        requestVPNStatus();
    }

    /**
     * 请求VPN状态
     */
    private void requestVPNStatus() {
        // Skips the check while an earlier one is still running.
        if (isRequesting) {
            return;
        }

        EMobileTask.doAsync(context, null, null, new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                isRequesting = true;
                // A stored "vpnstatus" of true marks the VPN as in use without probing; otherwise
                // isTopVpn is set only when TopVPNHelper reports its VPN present and connected,
                // and both flags are cleared when it is not.
                if (WeaverApplication.mPref.getBoolean("vpnstatus", false)) {
                    issuseVpn = true;
                } else {
                    boolean topVPN = TopVPNHelper.isTopVPN();
                    if (topVPN&&helper.getVPNStatus()) {
                        isTopVpn = true;
                    } else {
                        issuseVpn = false;
                        isTopVpn = false;
                    }
                }
                return null;
            }

        }, new Callback<Object>() {

            @Override
            public void onCallback(Object obj) {
                // Clearing the guard in both the success and the error callback lets the next
                // onResume start a fresh check.
                isRequesting = false;
            }

        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception exception) {
                exception.printStackTrace();
                isRequesting = false;
            }
        });
    }

    @Override
    public void back(View v) {
        backToSsoLogin();
        finish();
    }

    @Override
    public void onBackPressed() {
        backToSsoLogin();
        super.onBackPressed();
    }

    /**
     * 跳转到SSO登录页
     */
    private void backToSsoLogin() {
        // 切换账号情况下，有单点登录页面，则返回时直接回到单点登录页面
        if (isFromSwitchAccount && SsoLoginUtil.isHasCustomLoginPage()) {
            SsoLoginUtil.goToSsoLogin(ServerActivity.this);
        }
    }

    /**
     * 清除多语言相关的缓存数据
     */
    private void clearMultiLanguageCacheData() {
        ObjectToFile.writeObject(this, "", "theme_version", "");
        selectLanguage("");
        LogUtils.showErrorLog("dev_log_user", "ServerActivity的clearMultiLanguageCacheData（）：值为空");
        ObjectToFile.writeObjectInMultiLanguage(this, "", "langDetailList", "");
        HashMap<String, String> multiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();
        if (multiLanguageHashMap != null) {
            multiLanguageHashMap.clear();
        }
        ObjectToFile.writeObjectInMultiLanguageDefault(this, "", "langDetailList", "");
    }

    /**
     * Stores the given language tag as the selected language; both callers here pass an empty
     * string.
     */
    private void selectLanguage(String selectLanguage) {
        LocalManageUtil.saveSelectLanguage(this, selectLanguage);
    }

    /**
     * Returns true when any parsed language has the given lang_tag; with a null or empty language
     * list it returns false. Example: with tags "en" and "zh", "zh" gives true and "fr" gives
     * false.
     */
    private boolean isHaveInLanguageList(String lang) {
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {
            for (LanguageBean bean : mLanguageBeanList) {
                if (lang.equals(bean.lang_tag)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void requestLocalHistory() {
        EMobileTask.doAsync(this,
                null,
                null,
                new Callable<ArrayList<Map<String, String>>>() {

                    @Override
                    public ArrayList<Map<String, String>> call() {
                        // Rows come back newest first because they are ordered by recoderId
                        // descending, and the de-duplication below keeps the first match, so the
                        // newest row per SSO address wins.
                        ArrayList<Map<String, String>> historys = (ArrayList<Map<String, String>>) CommonSqlHelper.getHelper().queryBySql(ServerActivity.this,
                                "select * from AcountHistory order by recoderId desc ");

                        //历史账号列表去重：单点登录账号按地址（dpue）去重
                        ArrayList<Map<String, String>> historysClear = new ArrayList<Map<String, String>>();
                        boolean isHaveHistory = false;
                        for (int i = 0; i < historys.size(); i++) {
                            Map<String, String> history = historys.get(i);
                            String serviceUrl = history.get("dpue");
                            // Only SSO rows are compared, and only with kept SSO rows. Example:
                            // rows [SSO on A, normal on A, SSO on A] keep the first two, while two
                            // normal rows on A are both kept.
                            if ("isSsoAccount".equals(history.get("extra1"))){
                                isHaveHistory = false;
                                for (int j = 0; j < historysClear.size(); j++) {
                                    String serviceUrlClear = historysClear.get(j).get("dpue");
                                    //只比较地址（dpue），其余的不比较
                                    if ("isSsoAccount".equals(historysClear.get(j).get("extra1")) && (serviceUrl.equals(serviceUrlClear))) {
                                        isHaveHistory = true;
                                        break;
                                    }
                                }
                                if (!isHaveHistory) {
                                    historysClear.add(history);
                                }
                            } else {
                                historysClear.add(history);
                            }
                        }

                        return historysClear;
                    }

                }, new Callback<ArrayList<Map<String, String>>>() {

                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public void onCallback(ArrayList<Map<String, String>> data) {
                        // With no saved accounts the field list and the history button are left as
                        // they are.
                        if (data == null || data.isEmpty()) {
                            return;
                        }
                        // The filtered list replaces the field; the popup, which is built on first
                        // use, reads this list.
                        historys = data;
                        selectButton.setVisibility(View.VISIBLE);
                        selectButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                showPop();
                            }
                        });
                    }
                }, new Callback<Exception>() {

                    @Override
                    public void onCallback(Exception exception) {
                        exception.printStackTrace();
                    }
                });
    }

    @SuppressLint("InflateParams")
    private void showPop() {
        if (pop == null) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pop, null);
            ListView lv = (ListView) layout.findViewById(R.id.poplist);
            lv.setAdapter(new SelectAdapter());
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // Picking an entry fills the address with its "dpue" value and keeps the entry
                    // and its "kogh" user name for the confirm step.
                    curSelect = historys.get(position);
                    server_edit.setText(curSelect.get("dpue"));
                    currentUserName = curSelect.get("kogh");
                    pop.dismiss();
                    setServerSelectionEnd();
                }
            });

            // Row height comes from a dimension resource; the popup fits at most five rows plus
            // half a row of padding. Example: with 100 px rows, 3 entries give 350 px and 8
            // entries give 550 px.
            int maxVisibleItem = getResources().getDimensionPixelSize(R.dimen.swipse_select_list_offset_left);
            int holderHeight = maxVisibleItem;
            int popHeight = 0;
            int extraPadding = holderHeight / 2;
            if (historys.size() > 5) {
                popHeight = ((maxVisibleItem) * 5) + extraPadding;
            } else {
                popHeight = ((maxVisibleItem) * historys.size()) + extraPadding;
            }

            // Width matches the address row; size is fixed when the popup is first built, so later
            // deletions do not shrink it.
            pop = new PopupWindow(layout, server_layout.getWidth(), popHeight);
            pop.setFocusable(true);
            pop.setTouchable(true);
            pop.setOutsideTouchable(true);
            lv.requestFocus();
            // A non-null background lets outside touches dismiss the popup together with
            // setOutsideTouchable.
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setInputMethodMode(1);
            pop.setSoftInputMode(16);
        }
        // Applied on every show, including reuse of a popup built earlier.
        PopNoRecordProxy.instance().noScreenRecord(pop);
        pop.showAsDropDown(server_layout, 0,
                getResources().getDimensionPixelSize(R.dimen.work_center_line_height));
        // The dismiss listener restores the down arrow; it is set again on each show.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                selectButton.setImageResource(R.drawable.arrow_dow_weaver);
            }
        });
        selectButton.setImageResource(R.drawable.arrow_up_weaver);
    }

    /**
     * Adapter over the historys field; counts and rows follow that list, and deleting an entry
     * removes it from both the database and the list.
     */
    class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return historys.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; the item click handler reads historys directly
            // rather than calling getItem.
            return null;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("SimpleDateFormat")
        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through a Holder stored as the view tag, so the lookups run only
            // when a row is first inflated.
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(ServerActivity.this, R.layout.popup, null);
                holder.lelUser = (LinearLayout) convertView.findViewById(R.id.lel_user);
                holder.user_name = (TextView) convertView.findViewById(R.id.user_name);

                holder.server_add = (TextView) convertView.findViewById(R.id.server_add);
                holder.last_logined = (TextView) convertView.findViewById(R.id.last_logined);
                holder.delete_server = convertView.findViewById(R.id.delete_server);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Map<String, String> historyItem = historys.get(position);
            // SSO history rows hide the user name line and show only the address.
            if("isSsoAccount".equals(historys.get(position).get("extra1"))){
                holder.lelUser.setVisibility(View.GONE);
            }else{
                holder.lelUser.setVisibility(View.VISIBLE);
            }
            holder.user_name.setText(historyItem.get("kogh"));
            holder.server_add.setText(historyItem.get("dpue"));
            // The delete listener is set on every bind, so a recycled row always deletes the entry
            // it currently shows.
            holder.delete_server.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EMobileTask.doAsync(
                            ServerActivity.this,
                            null,
                            null,
                            new Callable<Boolean>() {
                                @Override
                                public Boolean call() {
                                    String recoderId = historyItem.get("recoderId");
                                    // The row is removed by its recoderId in the background; the
                                    // list changes only after the delete returns, so a failed
                                    // delete leaves the entry visible and shows a toast.
                                    CommonSqlHelper.getHelper().delete("AcountHistory", "recoderId='" + recoderId + "' ");
                                    return true;
                                }
                            }, new com.ecology.view.task.Callback<Boolean>() {
                                @Override
                                public void onCallback(Boolean data) {
                                    // Removing by object rather than by position keeps the right
                                    // entry even if positions changed while the delete ran.
                                    historys.remove(historyItem);
                                    notifyDataSetChanged();
                                }
                            }, new com.ecology.view.task.Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    ExceptionWorkAndToast.ExceptionToast(ServerActivity.this, e);
                                }
                            });
                }
            });
            // The time value is taken as epoch milliseconds; NumberUtils.toLong gives 0 for a
            // non-numeric value, which formats as the epoch rather than failing, and an empty
            // value shows nothing.
            String timeString = historyItem.get("time");
            if (StringUtil.isEmpty(timeString)) {
                holder.last_logined.setText("");
            } else {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeShow = format.format(new Date(NumberUtils.toLong(timeString)));
                    holder.last_logined.setText(timeShow);
                } catch (Exception e) {
                    holder.last_logined.setText("");
                }
            }
            return convertView;
        }

    }

    /**
     * Cached row views for SelectAdapter, filled when a row is inflated and reused through the
     * view tag.
     */
    class Holder {
        TextView user_name;
        TextView server_add;
        TextView last_logined;
        /**
         * Tap target for deleting the history entry shown in this row.
         */
        View delete_server;
        /**
         * Container for the user name line, hidden for SSO entries.
         */
        LinearLayout lelUser;
    }

}
