/*
 * Lets the user pick the app language from the list the server offers. Opening the screen fetches
 * that list, shows it as an expanded list, and then, if no language was chosen before or the saved
 * one is no longer offered, downloads and applies the server default and closes. Tapping a
 * language in the first group clears the cached language text, downloads the new language detail,
 * caches it and saves the choice. When opened from the login page it only downloads the detail and
 * returns the tag as a result. Otherwise it first calls the server's select endpoint, refreshes
 * several caches and the company list, and reopens the main screen. The cached map, the saved tag
 * and the version string are shared by these paths, and the default check must run only after the
 * list has arrived.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.LeftArrowView;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.adapter.LanguageFromInternetListAdapter;
import weaver.fw.com.bean.LanguageBean;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.LocalManageUtil;
import weaver.fw.com.util.NetworkUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.SPUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.util.WebViewUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class ChangeLanguageFromInternetActivity extends BaseActivity implements ExpandableListView.OnChildClickListener {
    /**
     * Marker string that every background call in this screen returns on success; the result
     * callbacks treat any other string, including an empty one or an "errmsg:code" text, as a
     * failure.
     */
    private static final String SELECT_MULTILANGUAGE_SUCCESS = "select_multilanguage_success";
    private ExpandableListView listView = null;
    private List<LanguageBean> mLanguageBeanList = null;
    private LanguageFromInternetListAdapter languageListAdapter = null;
    /**
     * Holds this activity once onCreate has run; the background calls use it as their context.
     */
    private Context mActivity;
    /**
     * Server base taken from the launching intent; only the settings request uses it, while the
     * detail, select, theme and company requests use the application's current server address.
     */
    private String server;
    private boolean mIsFromLoginActivity;
    private View mLoadingLayout;
    /**
     * Tag saved from the last selection, read once in onCreate; an empty value means no language
     * has been chosen yet, and a tap on this same tag is ignored.
     */
    private String mLastSelectLanguageTag;
    /**
     * Whatever map LanguageUtil returns; clearing a cache empties it and saving a cache merges new
     * entries into it, so the lookups behind LanguageUtil.getText may see these changes.
     */
    private HashMap<String, String> mMultiLanguageHashMap;
    /**
     * Version string sent with each detail request; it is only assigned from the detail response
     * on the login-page path, so until that runs it holds its initial value.
     */
    private String mVersion;

    /**
     * @param isFromLoginActivity 是否从登录页跳转过来
     * @param server              服务器地址
     */
    public static void enter(Context context, boolean isFromLoginActivity, String server) {
        // Both extras are read back in onCreate under these same keys; a missing login flag
        // defaults to false there.
        Intent intent = new Intent(context, ChangeLanguageFromInternetActivity.class);
        intent.putExtra("isFromLoginActivity", isFromLoginActivity);
        intent.putExtra("server", server);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_switch);
        mActivity = this;
        mLoadingLayout = findViewById(R.id.loading_layout);
        // Fetched before any request starts so that the cache helpers have a map to clear or fill.
        mMultiLanguageHashMap = LanguageUtil.getMultiLanguageHashMap();
        Intent intent = getIntent();
        server = intent.getStringExtra("server");
        mIsFromLoginActivity = intent.getBooleanExtra("isFromLoginActivity", false);
        Configuration config = getResources().getConfiguration();
        // Read before the list request starts because the default check after the list arrives
        // compares against this tag.
        mLastSelectLanguageTag = SPUtil.getInstance(this).getCurrentLanguageTag();
        // The locale and country are read here only for the log lines that follow.
        currentLocale = config.locale;
        String country = currentLocale.getCountry();
        LogUtils.showErrorLog("alexdemo", "ChangeLanguageFromInternetActivity的onCreate（）的currentLocale：" + currentLocale);
        LogUtils.showErrorLog("alexdemo", "ChangeLanguageFromInternetActivity的onCreate（）的country：" + country);
        LogUtils.showErrorLog("alexdemo", "ChangeLanguageFromInternetActivity的onCreate（）的mLastSelectLanguageTag：" + mLastSelectLanguageTag);
        mLanguageBeanList = new ArrayList<>();
        // Starts the list request; the list view is only used inside that request's callbacks.
        getListFromServer();
        listView = (ExpandableListView) findViewById(R.id.ab_language_switch_listview);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setVerticalScrollBarEnabled(false);
        listView.setChildDivider(new ColorDrawable(Color.LTGRAY));
        listView.setDividerHeight(1);
        listView.setGroupIndicator(null);
        listView.setOnChildClickListener(this);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(LanguageUtil.getText(this, "set_language"));
        // Login-page entry recolours the header, title, back text and arrow white on blue and
        // tints the status bar to match; other entries keep the layout's own colours.
        if (mIsFromLoginActivity) {
            findViewById(R.id.head_layout).setBackgroundColor(getResources().getColor(R.color.blue));
            ((TextView) findViewById(R.id.tv_title)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.back_text)).setTextColor(getResources().getColor(R.color.white));
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            ((LeftArrowView) findViewById(R.id.back_image)).setColor("#ffffff");
            setStatusBarColorBg(getResources().getColor(R.color.blue));
        }
    }

    /**
     * 用户未选择过语言，或上次选择的语言不在服务器语言列表中时，加载服务器的默认语言。
     */
    private void defaultLanguageFromServer() {
        // Falls back to the server default in two cases: no tag was ever saved, or the saved tag
        // is not among the server's tags. For example with saved tag "fr" and server tags "zh" and
        // "en", the default is loaded; with saved tag "en" nothing happens.
        if (TextUtils.isEmpty(mLastSelectLanguageTag)) {
            getDefaultLanguageData();
        } else {
            if (isHaveInLanguageList()) {
                // 服务器支持上次选择的语言，无需处理
            } else {
                getDefaultLanguageData();
            }
        }
    }

    private void getDefaultLanguageData() {
        // Empties the cached text first, so a failed download below leaves no stale language data
        // behind.
        clearMultiLanguageCacheData();
        String defaultLang_tag = "";
        // Does nothing when the server returned no languages, so an empty list never triggers a
        // download.
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {
            for (LanguageBean languageBean : mLanguageBeanList) {
                // If several entries carry isdefault "1", the last one wins because the loop keeps
                // overwriting. For list zh(isdefault "0"), en(isdefault "1") the tag becomes "en";
                // if no entry is marked, the first entry's tag is used.
                if ("1".equals(languageBean.isdefault)) {
                    defaultLang_tag = languageBean.lang_tag;
                }
            }
            if (TextUtils.isEmpty(defaultLang_tag)) {
                defaultLang_tag = mLanguageBeanList.get(0).lang_tag;
            }
            try {
                // Copied into a final local so the anonymous callbacks can capture it.
                String finalDefLanguageTag = defaultLang_tag;
                EMobileTask.doAsync(
                        mActivity,
                        null,
                        LanguageUtil.getText(mActivity, "processing"),
                        new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                String result = "";
                                String url;
                                // Built from the application's server address, the chosen tag and
                                // the current version string, for example server S, tag "en" and
                                // version V give S followed by the detail path with lang_tag=en
                                // and version=V.
                                url = WeaverApplication.application.getServerAddress() + "/api/lang/client/detail?client_type=3&lang_tag=" + finalDefLanguageTag + "&version=" + mVersion;
                                JSONObject jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJson(url);
                                String reCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                // The version is saved before the error code is checked, so it is
                                // stored whether or not the download succeeds.
                                SPUtil.getInstance(mActivity).saveCurrentLanguageVersion(mVersion);
                                if ("0".equals(reCode)) {
                                    result = SELECT_MULTILANGUAGE_SUCCESS;
                                    String langDetail = ActivityUtil.getDataFromJson(jsonObject, "lang_detail");
                                    saveMultiLanguageCacheData(langDetail);
                                } else {
                                    clearMultiLanguageCacheData();
                                }
                                return result;
                            }
                        },
                        new com.ecology.view.task.Callback<String>() {
                            @Override
                            public void onCallback(String s) {
                                // On failure only a fixed toast appears and the screen stays open;
                                // on success the tag is saved and the screen closes, so a fallback
                                // to the default language ends the visit without a tap.
                                if (!SELECT_MULTILANGUAGE_SUCCESS.equals(s)) {
                                    Toast.makeText(mActivity, "语言明细下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
                                } else {
                                    selectLanguage(finalDefLanguageTag);
                                    LogUtils.showErrorLog("alexdemo", "ChangeLanguageFromInternetActivity的getDefaultLanguageData（）：" + finalDefLanguageTag);
                                    PatternLockUtils.setThirdChangeSymb();
                                    finish();
                                }
                            }
                        },
                        new com.ecology.view.task.Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {

                            }
                        },
                        false,
                        true);
            } catch (Exception e) {
                // Only reached if starting the task throws; errors inside the background call go
                // to the task's error callback, which is empty here.
                mLoadingLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    private void clearMultiLanguageCacheData() {
        // Overwrites the cache file with an empty string rather than deleting it.
        ObjectToFile.writeObjectInMultiLanguage(mActivity, "", "langDetailList", "");
        if (mMultiLanguageHashMap != null) {
            mMultiLanguageHashMap.clear();
        }
    }

    /**
     * 储存多语言数据：写入缓存文件，并放入LanguageUtil的多语言map中。
     */
    private void saveMultiLanguageCacheData(String langDetail) {
        // The raw JSON text is written even when it parses to an empty map; only the in-memory
        // merge is skipped for a null or empty map. Existing keys are overwritten by putAll, keys
        // absent from the new detail stay unless the map was cleared first.
        ObjectToFile.writeObjectInMultiLanguage(mActivity, langDetail.toString(), "langDetailList", "");
        Map<String, String> map = LanguageUtil.getMapForJson(langDetail);
        if (map != null && map.size() > 0) {
            if (mMultiLanguageHashMap != null) {
                mMultiLanguageHashMap.putAll(map);
            }
        }
    }

    /**
     * 服务器多语言列表和上次保存在本地的语言标记，进行匹配，看这个服务器是否支持
     */
    private boolean isHaveInLanguageList() {
        if (mLanguageBeanList != null && mLanguageBeanList.size() > 0) {
            for (LanguageBean bean : mLanguageBeanList) {
                // Callers only reach this with a non-empty saved tag, so calling equals on it is
                // safe from the empty case; matching is exact and case-sensitive.
                if (mLastSelectLanguageTag.equals(bean.lang_tag)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private void selectLanguage(String s) {
        // Persists the choice through LocalManageUtil; the in-memory tag of this screen is not
        // updated.
        LocalManageUtil.saveSelectLanguage(this, s);
    }

    //  从服务器端获取多语言列表
    private void getListFromServer() {
        // The loading layout is hidden again in both the result and the error callback.
        mLoadingLayout.setVisibility(View.VISIBLE);
        // Clearing before the request means a repeat call never appends a second copy of the list.
        mLanguageBeanList.clear();
        EMobileTask.doAsync(
                mActivity,
                null,
                LanguageUtil.getText(this, "vertify_server"),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        String address;
                        // The settings request always uses the server passed in the intent with
                        // client type 3.
                        address = server + "/passport/getsetting?em_client_type=3";
                        JSONObject jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJson(address);
                        String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                        // A non-zero code is thrown as "errmsg:errcode", for example errmsg "bad
                        // server" and errcode "5" become "bad server:5", and the task's error
                        // callback shows it as a toast.
                        if (!"0".equals(errcode)) {
                            String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                            throw new ServerMessageException(errmsg + ":" + errcode);
                        } else {
                            JSONArray langList = ActivityUtil.getArrDataFromJson(jsonObject, "langlist");
                            if (langList != null && langList.length() > 0) {
                                // Records whether the server has multi-language turned on: true
                                // when langlist has at least one entry, false when it is empty or
                                // absent.
                                SPUtil.getInstance(mActivity).saveHasOpenedMultiLanguage(true);
                                try {
                                    // Entries go into a local list first and are added only after
                                    // all parse, so one bad entry drops the whole list and leaves
                                    // it empty rather than partly filled.
                                    List<LanguageBean> languageBeanList = new ArrayList<>();
                                    for (int i = 0; i < langList.length(); i++) {
                                        JSONObject data = langList.getJSONObject(i);
                                        LanguageBean languageBean = new LanguageBean();
                                        languageBean.lang_name = ActivityUtil.getDataFromJson(data, "lang_name");
                                        languageBean.lang_tag = ActivityUtil.getDataFromJson(data, "lang_tag");
                                        languageBean.isdefault = ActivityUtil.getDataFromJson(data, "isdefault");
                                        languageBean.showorder = ActivityUtil.getDataFromJson(data, "showorder");
                                        languageBeanList.add(languageBean);
                                    }
                                    if (languageBeanList.size() > 0) {
                                        mLanguageBeanList.addAll(languageBeanList);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                SPUtil.getInstance(mActivity).saveHasOpenedMultiLanguage(false);
                            }
                        }
                        return true;
                    }
                }, new com.ecology.view.task.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {
                        mLoadingLayout.setVisibility(View.GONE);
                        // The adapter is built even when the list is empty, in which case the
                        // default check below does nothing.
                        languageListAdapter = new LanguageFromInternetListAdapter(mActivity, mLanguageBeanList);
                        listView.setAdapter(languageListAdapter);
                        // Every group is expanded so the languages show without a tap on a group
                        // header.
                        for (int i = 0; i < languageListAdapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        // 有了服务器的语言列表才能判断上次选择的语言是否还受支持
                        defaultLanguageFromServer();
                    }
                }, new com.ecology.view.task.Callback<Exception>() {
                    @Override
                    public void onCallback(Exception ex) {
                        mLoadingLayout.setVisibility(View.GONE);
                        ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, ex);
                    }
                }, false, false
        );
    }

    /**
     * Set in onCreate from the current configuration and read only for logging there.
     */
    Locale currentLocale = null;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns early for any position other than the first or last; either way nothing else
        // happens here.
        if (position != 0 && position != mLanguageBeanList.size() - 1) {
            return;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
        // Only children of the first group switch language; taps in any other group return false.
        if (groupPosition == 0) {
            // Checked before any cache is cleared, so without a network the current language data
            // stays intact.
            if (!NetworkUtil.isNetConnect()) {
                // 网络未连接时提示切换失败
                DisplayToast(LanguageUtil.getText(mActivity, "change_language_failed"));
                return false;
            }
            final String currentLanguageTag = ((LanguageBean) languageListAdapter.getChild(groupPosition, childPosition)).lang_tag;
            // Tapping the language already saved does nothing and sends no request.
            if (currentLanguageTag.equals(mLastSelectLanguageTag)) {
                return false;
            }
            // Cleared before the download starts, so if the request fails the app is left with an
            // empty language cache until a later download succeeds.
            clearMultiLanguageCacheData();
            if (mIsFromLoginActivity) {
                // 从登录页进入：只下载语言明细，不调用语言选择接口
                try {
                    EMobileTask.doAsync(
                            mActivity,
                            null,
                            LanguageUtil.getText(mActivity, "processing"),
                            new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    String result = "";
                                    String url;
                                    String serverAdd = WeaverApplication.application.getServerAddress();
                                    url = serverAdd + "/api/lang/client/detail?client_type=3&lang_tag=" + currentLanguageTag + "&version=" + mVersion;
                                    JSONObject jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJson(url);
                                    String reCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                    // This is where the version string is refreshed from the
                                    // server; it and the saved version are updated before the
                                    // error code is checked.
                                    mVersion = ActivityUtil.getDataFromJson(jsonObject, "version");
                                    SPUtil.getInstance(mActivity).saveCurrentLanguageVersion(mVersion);
                                    if ("0".equals(reCode)) {
                                        result = SELECT_MULTILANGUAGE_SUCCESS;
                                        String langDetail = ActivityUtil.getDataFromJson(jsonObject, "lang_detail");
                                        saveMultiLanguageCacheData(langDetail);
                                        try {
                                            // Removes the extension input provider for private and
                                            // discussion chats; a failure here is printed and does
                                            // not stop the language switch.
                                            RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                                            RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        String domain = "/api/theme/client/get?client_type=3";
                                        String themeUrl = serverAdd + domain;
                                        // The cached theme version is blanked before the server
                                        // configuration is cached again with the theme URL.
                                        ObjectToFile.writeObject(mActivity, "", "theme_version", "");
                                        WeaverUtil.cacheServerConfigData(mActivity, serverAdd, themeUrl);
                                        WebViewUtil.getInstance().clearWebViewCookie(ChangeLanguageFromInternetActivity.this);
                                        MessageUtils.clearUserInfoData();
                                    } else {
                                        clearMultiLanguageCacheData();
                                    }
                                    return result;
                                }
                            },
                            new com.ecology.view.task.Callback<String>() {
                                @Override
                                public void onCallback(String s) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    if (!SELECT_MULTILANGUAGE_SUCCESS.equals(s)) {
                                        // On failure the returned string is shown as is; here a
                                        // failed detail download returns an empty string.
                                        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, LanguageUtil.getText(mActivity, "change_theme_success"), Toast.LENGTH_SHORT).show();
                                        selectLanguage(currentLanguageTag);
                                        LogUtils.showErrorLog("alexdemo", "从登录页来ChangeLanguageFromInternetActivity的onChildClick（）：" + currentLanguageTag);
                                        if (!mIsFromLoginActivity) {
                                            PatternLockUtils.setThirdChangeSymb();
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra("currentLanguageTag", currentLanguageTag);
                                        // Hands the new tag back to the screen that started this
                                        // one, then closes.
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }
                            },
                            new com.ecology.view.task.Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, e);
                                }
                            },
                            false,
                            true);
                } catch (Exception e) {
                    mLoadingLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            } else {
                try {
                    EMobileTask.doAsync(mActivity,
                            null,
                            LanguageUtil.getText(mActivity, "processing"),
                            new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    String result = "";
                                    String serverAdd = WeaverApplication.application.getServerAddress();
                                    // The select endpoint is called first; the detail is
                                    // downloaded only if it answers with code "0", otherwise the
                                    // result becomes "errmsg:code" and no cache is cleared or
                                    // filled beyond the earlier clear.
                                    String url = serverAdd + "/api/lang/client/select?lang_tag=" + currentLanguageTag;
                                    JSONObject jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJson(url);
                                    String code = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                    if ("0".equals(code)) {
                                        url = serverAdd + "/api/lang/client/detail?client_type=3&lang_tag=" + currentLanguageTag + "&version=" + mVersion;
                                        jsonObject = OkHttpHelper.getInstance(mActivity).getAndGetJson(url);
                                        String reCode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                        if ("0".equals(reCode)) {
                                            String langDetail = ActivityUtil.getDataFromJson(jsonObject, "lang_detail");
                                            saveMultiLanguageCacheData(langDetail);
                                            // Success is fixed here, so errors in the later
                                            // cleanup or company-list steps do not turn the switch
                                            // into a failure.
                                            result = SELECT_MULTILANGUAGE_SUCCESS;
                                            try {
                                                RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                                                RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            String domain = "/api/theme/client/get?client_type=3";
                                            String themeUrl = serverAdd + domain;
                                            ObjectToFile.writeObject(mActivity, "", "theme_version", "");
                                            WeaverUtil.cacheServerConfigData(mActivity, serverAdd, themeUrl);
                                            WebViewUtil.getInstance().clearWebViewCookie(ChangeLanguageFromInternetActivity.this);
                                            MessageUtils.clearUserInfoData();
                                            try {
                                                // Refetches the company list, uses the shared-client
                                                // request variant, and overwrites the cached
                                                // "company_list" only when its code is "0"; any
                                                // exception skips the write and is only printed.
                                                String corpListUrl = serverAdd + "/api/tenant/joinlist";
                                                JSONObject corpListJson = OkHttpHelper.getInstance(mActivity).getAndGetJsonWithSingleHttpClient(corpListUrl);
                                                if ("0".equals(ActivityUtil.getDataFromJson(corpListJson, "errcode"))) {
                                                    JSONArray companys = ActivityUtil.getArrDataFromJson(corpListJson, "tenantlist");
                                                    String mainCompanyId = ActivityUtil.getDataFromJson(corpListJson, "main_tenant_id");
                                                    List<Tenantlist> companyList = new ArrayList<>();
                                                    for (int i = 0; i < companys.length(); i++) {
                                                        JSONObject companyObj = companys.getJSONObject(i);
                                                        String corpid = ActivityUtil.getDataFromJson(companyObj, "corpid");
                                                        Tenantlist tenant = new Tenantlist();
                                                        tenant.setTenantName(ActivityUtil.getDataFromJson(companyObj, "tenant_name"));
                                                        tenant.setCorpId(corpid);
                                                        JSONObject logo = ActivityUtil.getJSONFromJson(companyObj, "logo");
                                                        tenant.logo = ActivityUtil.getDataFromJson(logo, "media_id");
                                                        if (StringUtil.isEmpty(tenant.logo)) {
                                                            // The fallback "default" logo value is read only
                                                            // when no media_id is present.
                                                            tenant.defaultLogo = ActivityUtil.getDataFromJson(logo, "default");
                                                        }
                                                        // A company is marked main when its "id" equals the
                                                        // response's main_tenant_id; exactly one match is
                                                        // not enforced, so zero or several can be marked.
                                                        tenant.isMainCompany = mainCompanyId.equals(ActivityUtil.getDataFromJson(companyObj, "id"));
                                                        companyList.add(tenant);
                                                    }
                                                    ObjectToFile.writeObject(mActivity, companyList, "company_list", "");
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            clearMultiLanguageCacheData();
                                        }
                                    } else {
                                        result = ActivityUtil.getDataFromJson(jsonObject, "errmsg") + ":" + code;
                                    }
                                    return result;
                                }
                            },
                            new com.ecology.view.task.Callback<String>() {
                                @Override
                                public void onCallback(String s) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    if (!SELECT_MULTILANGUAGE_SUCCESS.equals(s)) {
                                        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mActivity, LanguageUtil.getText(mActivity, "change_theme_success"), Toast.LENGTH_SHORT).show();
                                        selectLanguage(currentLanguageTag);
                                        LogUtils.showErrorLog("alexdemo", "不是登录页来ChangeLanguageFromInternetActivity的onChildClick（）：" + currentLanguageTag);
                                        PatternLockUtils.setThirdChangeSymb();
                                        try {
                                            // Asks the chat context to refresh its cached
                                            // conversations; a failure is printed and the main
                                            // screen still opens.
                                            RongContext.getInstance().freshConversationsCacheData();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Intent intent = new Intent();
                                        intent.putExtra("server", WeaverApplication.application.getServerAddress());
                                        intent.setClass(mActivity, MainActivity.class);
                                        // With FLAG_ACTIVITY_CLEAR_TOP, if the main screen already
                                        // exists in the task, the activities above it, including
                                        // this one, are finished and it is brought to the front.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            },
                            new com.ecology.view.task.Callback<Exception>() {
                                @Override
                                public void onCallback(Exception e) {
                                    mLoadingLayout.setVisibility(View.GONE);
                                    ExceptionWorkAndToast.ExceptionToast(ChangeLanguageFromInternetActivity.this, e);
                                }
                            },
                            false,
                            true);
                } catch (Exception e) {
                    mLoadingLayout.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
            // Returns true as soon as the task is started, before its result is known, so the tap
            // counts as handled even if the switch later fails.
            return true;
        }
        return false;
    }
}
