/*
 * Builds the "My" tab of the home screen: it inflates its layout once and reuses it, shows the
 * user's avatar or a coloured text badge, the user name, the work status and a department/position
 * line, and shows or hides menu entries from flags in WeaverApplication.config and from lists
 * cached on disk. The fragment arguments supply "server", the base URL joined to every API path,
 * and "menu", whose colours tint the header and which is passed on to most screens opened from
 * here. Network and disk work go through EMobileTask.doAsync, with a Callable on the worker side
 * and a Callback that updates views afterwards. Two local broadcasts ("refresh_work_status" and
 * "changeuserinfo") re-render parts of the header. Results from the profile and work-status
 * screens update both the views and the shared config. onCreateView must run before onViewCreated,
 * because the latter reads the views and fields it sets, and onDestroy unregisters both receivers.
 */
package weaver.fw.com.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.jrmf360.tools.interfaces.IEntranceListener;
import com.jrmf360.walletlib.JrmfWalletClient;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.fragment.BaseViewPagerFragment;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.ChangeCompanyActivity;
import weaver.fw.com.LinearLayoutRecyclerActivity;
import weaver.fw.com.ModifyPasswordActivity;
import weaver.fw.com.MyMsgSettingActivity;
import weaver.fw.com.MyQrCodeActivity;
import weaver.fw.com.ServerActivity;
import weaver.fw.com.SettingActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WorkStatusSetActivity;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.scanning.ScanningActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 首页Tab---我的Fragment
 */
public class MyFragment extends BaseViewPagerFragment implements View.OnClickListener {
    /**
     * 显示头像和头像右边信息
     */
    private AsyncImageView ivHeader;
    /**
     * Text badge shown in place of the avatar image when the avatar JSON has no media_id; it
     * carries the show_name text and the show_color background.
     */
    private RoundText head_text;
    private TextView userName;
    /**
     * Theme colours read from the "menu" argument; top_txtcolor is a colour string parsed with
     * Color.parseColor, and the object is forwarded to most screens opened from here. Stays null
     * when the argument is missing.
     */
    private Menu menu;
    /**
     * Base server URL from the "server" argument, defaulting to "" when absent; every request here
     * is built as server plus an API path, except the feedback request.
     */
    private String server;
    /**
     * QR card icon in the header; it is tinted with top_txtcolor and opens MyQrCodeActivity when
     * clicked.
     */
    private ImageView ivQRCordCard;
    /**
     * 工作状态
     */
    private TextView add_work;
    /**
     * Icon next to the work status text; visible only when the status icon is a server path
     * starting with "/", otherwise the emoji is put inline in the text instead.
     */
    private ImageView iv_emoji;
    /**
     * Created and registered only on first inflation in onCreateView, and unregistered in
     * onDestroy.
     */
    private RefreshStatusBrodcast refreshStatusBrodcast;

    /**
     * 切换企业
     */
    private TextView outh_company_text;
    /**
     * Their visibility is set by asynchronous callbacks (initCompanyData and
     * dicideChangeThemeViewIsShow), and updateLineView reads it to decide which divider to hide.
     */
    private View change_company, changeTheme;
    /**
     * Assigned only when mineInfo.enable_multi_account is true, so it stays null otherwise.
     */
    private View switch_account;
    /**
     * Password entry; hidden together with password_line when neither password flag in the config
     * is set.
     */
    private View modify_msg;
    /**
     * Wallet entry; visible only when contacts.enable_redpacket is the string "true".
     */
    private LinearLayout reb_packet;

    /**
     * Returns a fragment without arguments; the caller must set a Bundle with "server" and "menu"
     * before the view is created, because onCreateView reads getArguments() without a null check.
     */
    public static final BaseViewPagerFragment newInstance() {
        return new MyFragment();
    }

    /**
     * Runs after onCreateView, so the header views, server and menu are already set by the time
     * the name and avatar are rendered.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-renders the header each time a view is created, including when the cached view is
        // reattached, so changes made while the fragment was off screen show up.
        showNamAndHead();
        // First divider pass using the entries' visibility as set so far; it runs again from the
        // asynchronous callbacks once the company and theme entries are decided.
        updateLineView();
        // The method returns early if the receiver already exists, so repeated view creation does
        // not register it twice.
        registChangeUserBc();
    }

    /**
     * Renders the header from WeaverApplication.config.contacts: avatar holds a JSON string, and a
     * non-empty media_id selects the server image, otherwise the text badge. For example, media_id
     * "abc" with server "S" loads "S/api/media/get?media_id=abc". The avatar and the name are in
     * separate try blocks, so a malformed avatar JSON still lets the name render.
     */
    private void showNamAndHead() {
        //显示头像
        try {
            String json = WeaverApplication.config.contacts.avatar;
            JSONObject b = new JSONObject(json);
            String media_id = ActivityUtil.getDataFromJson(b, "media_id");
            if (StringUtil.isNotEmpty(media_id)) {
                // INVISIBLE rather than GONE keeps the header space reserved while the other view
                // is shown in the same place.
                head_text.setVisibility(View.INVISIBLE);
                ivHeader.setVisibility(View.VISIBLE);
                String url = server + "/api/media/get?media_id=" + media_id;
                // Only the view actually shown gets the click listener; onClick treats ivHeader,
                // head_text and userName alike.
                ivHeader.setOnClickListener(this);
                ivHeader.setAvatar(url, R.drawable.rc_default_portrait);
            } else {
                String show_name = ActivityUtil.getDataFromJson(b, "show_name");
                String show_color = ActivityUtil.getDataFromJson(b, "show_color");
                head_text.setVisibility(View.VISIBLE);
                ivHeader.setVisibility(View.INVISIBLE);
                head_text.setOnClickListener(this);
                head_text.setText(show_name);
                head_text.setBackgroundColor(show_color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示用户名
        try {
            // The name is set before the colour parse below, so a null menu or an invalid colour
            // string, both caught, still leaves the name visible with the default colours.
            userName.setText(WeaverApplication.config.contacts.userName);
            userName.setTextColor(Color.parseColor(menu.top_txtcolor));
            userName.setOnClickListener(this);
            // The QR icon is tinted with the same text colour as the name so the header stays
            // consistent on the menu background.
            ivQRCordCard.setColorFilter(Color.parseColor(menu.top_txtcolor));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The base class keeps the inflated view in its field; if one already exists it is detached
     * from its old parent and returned as is, so all the setup in the else branch runs once per
     * fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A view still attached to a previous container cannot be added to a new parent; Android
        // throws IllegalStateException, hence the removeView first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.my_fragment, null);
            // scanLine and line_reb_packet must be looked up before initViews, which changes their
            // visibility.
            scanLine = view.findViewById(R.id.line_scan);
            line_reb_packet = view.findViewById(R.id.line_reb_packet);

            ivHeader = view.findViewById(R.id.ivHeader);
            head_text = view.findViewById(R.id.head_text);
            // Registration failure is only logged; the rest of the view is still built, and
            // onDestroy unregisters it inside its own try.
            refreshStatusBrodcast = new RefreshStatusBrodcast();
            try {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshStatusBrodcast, new
                        IntentFilter("refresh_work_status"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            Bundle b = getArguments();
            // Arguments are read without a null check; a missing "server" key becomes "", so the
            // URLs built later become relative paths.
            server = b.getString("server", "");

            outh_company_text = (TextView) view.findViewById(R.id.outh_company_text);
            add_work = view.findViewById(R.id.add_work);
            // Placeholder text set first; showWorkStatus replaces it when the config has a status.
            add_work.setText(LanguageUtil.getText(getActivity(), "add_work_status"));
            RelativeLayout rl_add_work = (RelativeLayout) view.findViewById(R.id.rl_add_work);
            iv_emoji = view.findViewById(R.id.iv_emoji);
            // Runs before the menu colours are applied, so add_work gets its text here and its
            // colour a few lines below.
            showWorkStatus();
            try {
                // Menu parsing and all the colour calls share one try, so a bad colour string
                // stops the remaining tinting but not the rest of onCreateView.
                menu = (Menu) b.getSerializable("menu");
                if (menu != null) {
                    view.findViewById(R.id.top_layout).setBackgroundColor(menu.top_bgcolor);
                    outh_company_text.setTextColor(Color.parseColor(menu.top_txtcolor));
                    add_work.setTextColor(Color.parseColor(menu.top_txtcolor));
                    View line = view.findViewById(R.id.line);
                    line.setBackgroundColor(Color.parseColor(menu.top_txtcolor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rl_add_work.setOnClickListener(this);
            // initViews has to come before initCompanyData, because the company callback uses
            // change_company and change_company_line, which initViews assigns.
            initViews();
            initCompanyData();
            // These label views are looked up here because initMultiLanguage, called next, sets
            // their text.
            tev_purse = (TextView) view.findViewById(R.id.tev_purse);
            tev_change_psd = (TextView) view.findViewById(R.id.tev_change_psd);
            tev_switching_business = (TextView) view.findViewById(R.id.tev_switching_business);
            tev_switching_theme = (TextView) view.findViewById(R.id.tev_switching_theme);
            tev_scan_setting = (TextView) view.findViewById(R.id.tev_scan_setting);
            tev_setting_mobile = (TextView) view.findViewById(R.id.tev_setting_mobile);
            initMultiLanguage();
        }
        return view;
    }

    /**
     * Sets the entry labels from LanguageUtil by key, so the language in use comes from that
     * helper, not from static layout text.
     */
    private void initMultiLanguage() {
        tev_purse.setText(LanguageUtil.getText(getActivity(), "my_wallet"));
        tev_change_psd.setText(LanguageUtil.getText(getActivity(), "change_password"));
        tev_switching_business.setText(LanguageUtil.getText(getActivity(), "switching_business"));
        tev_switching_theme.setText(LanguageUtil.getText(getActivity(), "switching_theme"));
        tev_scan_setting.setText(LanguageUtil.getText(getActivity(), "scan_setting"));
        tev_setting_mobile.setText(LanguageUtil.getText(getActivity(), "setting_mobile"));
    }

    /**
     * Three cases, driven by work_status_text and work_status_icon: empty text shows the "add
     * status" prompt; an icon starting with "/" loads an image from the server and shows the text
     * alone; any other icon is put before the text, with a default emoji when the icon is empty.
     * Example: icon "/img/a.png" and text "Busy" load addressNoEmp(server) + "/img/a.png"; icon ""
     * and text "Busy" show the default emoji, a space, then "Busy". The same branching is repeated
     * in onActivityResult, so both must change together.
     */
    private void showWorkStatus() {
        // Skips everything when the config is not loaded yet, leaving the placeholder text from
        // onCreateView.
        if (WeaverApplication.config != null) {
            String defaultEmoji;
            String emoji = WeaverApplication.config.contacts.work_status_icon;
            String msg = WeaverApplication.config.contacts.work_status_text;
            //有工作状态的时候
            if (StringUtil.isNotEmpty(msg)) {
                //判断是否是图片路径,如果是则加载图片
                if (emoji != null && emoji.startsWith("/")) {
                    iv_emoji.setVisibility(View.VISIBLE);
                    //向服务器拼图片路径
                    String iconUrl = WeaverApplication.addressNoEmp(server);
                    // The icon's own leading "/" joins it to the server address.
                    iconUrl += emoji;
                    try {
                        //加载图片
                        GlideUtil.getInstance().load(getActivity(), iv_emoji, iconUrl, R.drawable.u1f4b0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    add_work.setText(msg);
                } else {
                    //对emoji进行处理
                    iv_emoji.setVisibility(View.GONE);
                    if (StringUtil.isEmpty(emoji)) {
                        // MessageUtils builds the emoji text from this code point when no icon was
                        // set.
                        defaultEmoji = MessageUtils.getDefaultWorkStatusEmoji(0x1F600);
                    } else {
                        defaultEmoji = emoji;
                    }
                    add_work.setText(defaultEmoji + " " + msg);
                }
            } else {
                //添加工作状态
                iv_emoji.setVisibility(View.GONE);
                add_work.setText(LanguageUtil.getText(getActivity(), "add_work_status"));
            }
        }
    }

    /**
     * On the worker thread it reads the cached "company_list" tenant list to decide whether the
     * switch-company entry is shown, then asks the server for the user record. If errcode is "0"
     * it builds "department | position", otherwise it falls back to the name of the tenant flagged
     * isMainCompany. The UI callback shows the text and its divider when the result is non-empty,
     * shows change_company when more than one tenant is cached, then reruns updateLineView.
     */
    private void initCompanyData() {
        try {
            EMobileTask.doAsync(getActivity(), null, null, new Callable<String>() {
                @Override
                public String call() {
                    List<Tenantlist> readObject = null;
                    try {
                        readObject = (List<Tenantlist>) ObjectToFile.readObject(getActivity(), "company_list", "");
                        // A missing cache makes readObject null, and the resulting exception is
                        // caught here, so shouldShowChange_company stays false and the entry is
                        // hidden.
                        if (readObject.size() > 1) {
                            shouldShowChange_company = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        String url = server + "/api/baseuser/get?id=" + WeaverApplication.config.contacts.userId;
                        JSONObject outh_company = OkHttpHelper.getInstance(getActivity()).getAndGetJson(url);
                        if ("0".equals(ActivityUtil.getDataFromJson(outh_company, "errcode"))) {
                            String userInfo = "";
                            String deptInfo = "";
                            JSONArray userInfoArr = ActivityUtil.getArrDataFromJson(outh_company, "userlist");
                            // Only the first user and the first department are used; empty arrays
                            // leave userInfo or deptInfo as "".
                            if (userInfoArr.length() > 0) {
                                JSONObject userInfoJson = userInfoArr.getJSONObject(0);
                                userInfo = ActivityUtil.getDataFromJson(userInfoJson, "position");
                                JSONArray arrDataFromJson = ActivityUtil.getArrDataFromJson(userInfoJson, "deptlist");
                                if (arrDataFromJson.length() > 0) {
                                JSONObject obj = arrDataFromJson.getJSONObject(0);
                                JSONArray arrDataFromJson1 = ActivityUtil.getArrDataFromJson(obj, "path");
                                if (arrDataFromJson1.length() > 0) {
                                    // The last element of the department's path array is taken as
                                    // the department name. For a path ["HQ", "Sales"] with
                                    // position "Manager", the method returns "Sales | Manager".
                                    deptInfo = arrDataFromJson1.getString(arrDataFromJson1.length() - 1);
                                }
                                }
                            }
                            // Joins only the non-empty parts: both empty gives "", position only
                            // gives "Manager", department only gives "Sales".
                            if (StringUtil.isEmpty(deptInfo) && StringUtil.isEmpty(userInfo)) {
                                return "";
                            } else if (StringUtil.isEmpty(deptInfo)) {
                                return userInfo;
                            } else if (StringUtil.isEmpty(userInfo)) {
                                return deptInfo;
                            } else {
                                return deptInfo + " | " + userInfo;
                            }
                        } else {
                            // Used only when the server answered with a non-zero errcode; the
                            // cached list read above is reused for this fallback.
                            if (readObject != null) {
                                for (Tenantlist tenant : readObject) {
                                    if (tenant.isMainCompany) {
                                        return tenant.tenantName;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An exception, or a fallback with no main company, ends here, and an empty
                    // result hides change_company_line in the callback.
                    return "";
                }
            }, new Callback<String>() {
                @Override
                public void onCallback(String result) {
                    if (StringUtil.isNotEmpty(result)) {
                        outh_company_text.setText(result);
                        change_company_line.setVisibility(View.VISIBLE);
                    } else {
                        change_company_line.setVisibility(View.GONE);
                    }
                    // This flag is written in call() on the worker thread and read here in the
                    // callback.
                    if (shouldShowChange_company) {
                        change_company.setVisibility(View.VISIBLE);
                    } else {
                        change_company.setVisibility(View.GONE);
                    }
                    // Divider state depends on change_company's new visibility, so it is
                    // recomputed after the change.
                    updateLineView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the clicked view's id; the whole body is wrapped in try so a failing handler
     * only logs.
     */
    @Override
    public void onClick(View v) {
        try {
            //进入设置工作状态修改页面
            if (v.getId() == R.id.rl_add_work) {
                Intent intent = new Intent(getActivity(), WorkStatusSetActivity.class);
                intent.putExtra("server", server);
                // Request code 102 pairs with the work-status branch in onActivityResult, which
                // also checks RESULT_WORK_STATUS.
                startActivityForResult(intent, 102);
            } else if (v.getId() == R.id.scan_mode) {
                // When hasPermission returns false the scanner is not started here; the callback
                // in onRequestPermissionsResult is the other path that starts it.
                if (!ActivityUtil.hasPermission(getActivity(), Manifest.permission.CAMERA, getString(R.string.no_cammer_permission)))
                    return;
                startScanActivityForResult();
            } else if (v.getId() == R.id.changge_theme) {
                LinearLayoutRecyclerActivity.enter(getActivity(), menu);
            } else if (v.getId() == R.id.ivQRCordCard) {
                //我的二维码名片
                Intent intent = new Intent(getActivity(), MyQrCodeActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("menu", menu);
                startActivity(intent);
            } else if (v.getId() == R.id.head_text || v.getId() == R.id.ivHeader || v.getId() == R.id.userName) {
                // With enable_update_baseinfo set, the profile opens as a server page (url_type
                // "1"); otherwise the local MyMsgSettingActivity starts with code 100, whose
                // result re-renders the header.
                if (WeaverApplication.config != null && WeaverApplication.config.mineInfo != null && WeaverApplication
                        .config.mineInfo
                        .enable_update_baseinfo) {
                    // Same endpoint for every server-hosted page here; url_type picks the page:
                    // "1" for profile information, "2" for account switching, "3" for password
                    // change, matching the titles passed with them.
                    String url = server + "/api/integrate/client/url/open";
                    Map<String, Object> params = new HashMap<>();
                    params.put("url_type", "1");
                    params.put("em_client_type", "3");
                    FuncUtil.openModifyMessage(getContext(), url, LanguageUtil.getText(getContext(),
                            "my_information"), params);
                } else {
                    //信息修改的页面
                    Intent intent = new Intent(getActivity(), MyMsgSettingActivity.class);
                    intent.putExtra("server", server);
                    intent.putExtra("menu", menu);
                    startActivityForResult(intent, 100);
                }
            } else if (v.getId() == R.id.change_company) {//切换企业
                Intent intent = new Intent(getActivity(), ChangeCompanyActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("menu", menu);
                startActivity(intent);
            } else if (v.getId() == R.id.layout_suggest) {//意见反馈
                //调用意见反馈接口，打开返回的url页面，标题定为“意见反馈”
                Activity context = getActivity();
                // Posts the configured feedback link and a sysid to the application's own server
                // address rather than the "server" argument, then opens the returned "tourl" in
                // WebViewActivity; failures are shown through ExceptionWorkAndToast.
                EMobileTask.doAsync(context, null, null, new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws Exception {
                        OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(getActivity());
                        Map<String, String> params = new HashMap<>();
                        params.put("em_client_type", "3");
                        params.put("linkurl", WeaverApplication.config.zjjt_mine_item_url);
                        // zjjt_mine_item_sysid overrides the general config.sysid only when it is
                        // non-empty.
                        if (StringUtil.isEmpty(WeaverApplication.config.zjjt_mine_item_sysid)) {
                            params.put("sysid", WeaverApplication.config.sysid);
                        } else {
                            params.put("sysid", WeaverApplication.config.zjjt_mine_item_sysid);
                        }
                        return okHttpHelper.postJsonAndGetJson(WeaverApplication.application.getServerAddress() +
                                "/api/agent/client/link/msg", params);
                    }
                }, new Callback<JSONObject>() {
                    @Override
                    public void onCallback(JSONObject json) {
                        String tourl = ActivityUtil.getDataFromJson(json, "tourl");
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("server", server);
                        intent.putExtra("menu", menu);
                        intent.putExtra("url", tourl);
                        intent.putExtra("title", "意见反馈");
                        startActivity(intent);
                    }
                }, new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                        ExceptionWorkAndToast.ExceptionToast(context, e);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Request code handed to AvoidOnResult, so the scan result goes to the callback in
     * startScanActivityForResult, not to onActivityResult.
     */
    private static final int REQUESTCODE_SCAN = 2222;

    /**
     * 处理信息修改和工作状态设置页面返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            showNamAndHead();
        } else if (requestCode == 102 && resultCode == WorkStatusSetActivity.RESULT_WORK_STATUS) {
            String emoji = data.getStringExtra("status_emoji");
            String defaultEmoji;
            //数据可能为空
            if (emoji == null) {
                // A missing emoji extra becomes "" so startsWith can be called, and "" is what
                // gets stored in the config.
                emoji = "";
            }
            //判断展示内容
            String msg = data.getStringExtra("status_txt");
            //有工作状态的时候
            if (StringUtil.isNotEmpty(msg)) {
                //判断是否是图片路径,如果是则加载图片
                if (emoji.startsWith("/")) {
                    iv_emoji.setVisibility(View.VISIBLE);
                    //向服务器拼图片路径
                    String url = WeaverApplication.addressNoEmp(server);
                    url += emoji;
                    //加载图片
                    GlideUtil.getInstance().load(getActivity(), iv_emoji, url, R.drawable.u1f4b0);
                    add_work.setText(msg);
                } else {
                    //对emoji进行处理
                    iv_emoji.setVisibility(View.GONE);
                    if (StringUtil.isEmpty(emoji)) {
                        defaultEmoji = MessageUtils.getDefaultWorkStatusEmoji(0x1F600);
                    } else {
                        defaultEmoji = emoji;
                    }
                    add_work.setText(defaultEmoji + " " + msg);
                }
                // Stored only after rendering; when the text is empty both fields are cleared to
                // null instead.
                WeaverApplication.config.contacts.work_status_text = msg;
                WeaverApplication.config.contacts.work_status_icon = emoji;
            } else {
                //添加工作状态
                iv_emoji.setVisibility(View.GONE);
                add_work.setText(LanguageUtil.getText(getActivity(), "add_work_status"));
                WeaverApplication.config.contacts.work_status_text = null;
                WeaverApplication.config.contacts.work_status_icon = null;
            }
        }
    }


    /**
     * Each unregister has its own try, so a failure on the first receiver does not keep the second
     * registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshStatusBrodcast);
            refreshStatusBrodcast = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (changeUserBc != null) {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(changeUserBc);
                changeUserBc = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 工作状态变更的接收
     */
    class RefreshStatusBrodcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intente) {
            showWorkStatus();
        }
    }

    /**
     * Only the first requested permission is forwarded to WeaverUtil, together with the actual
     * request code and the code 8888; its callback is what starts the scanner once the helper is
     * satisfied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array skips the helper, and only the superclass is called.
        if (permissions.length > 0) {
            WeaverUtil.requestPermissionsResult(permissions[0], getActivity(), requestCode, 8888, grantResults, new WeaverUtil.OnRequestPermissionsResultCallback() {
                @Override
                public void onRequestPermissionsResult() {
                    startScanActivityForResult();
                }
            });
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 跳转扫一扫界面
     */
    private void startScanActivityForResult() {
        // AvoidOnResult routes the result to the inline callback below. RESULT_OK with no data is
        // treated as a missing camera grant: a programmatic click on scan_mode runs the permission
        // check and the scanner launch again. Other results are ignored here.
        Intent scanIntent = new Intent(getActivity(), ScanningActivity.class);
        new AvoidOnResult(this).startForResult(scanIntent, REQUESTCODE_SCAN, new AvoidOnResult.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data == null) {//判断一下是否授权了相机，如果未授权再次点击一次扫描触发授权
                    scan_mode.performClick();
                }
            }
        });
    }

    /**
     * Set in the worker thread of initCompanyData when more than one cached tenant exists, and
     * read in that task's callback.
     */
    private boolean shouldShowChange_company;
    /**
     * change_company_line is shown only when the company text is non-empty; line_suggest follows
     * the visibility of layout_suggest.
     */
    private View change_company_line, line_suggest, layout_suggest;

    private TextView tev_purse;
    private TextView tev_change_psd;
    private TextView tev_switching_business;
    private TextView tev_switching_theme;
    private TextView tev_scan_setting;
    private TextView tev_setting_mobile;
    /**
     * Dividers under the wallet and scan entries; both are looked up in onCreateView before
     * initViews runs, and updateLineView may hide them.
     */
    private View line_reb_packet, scanLine;

    /**
     * 初始化页面控件
     */
    private void initViews() {
        scan_mode = view.findViewById(R.id.scan_mode);
        scan_mode.setOnClickListener(this);
        //切换企业
        change_company = view.findViewById(R.id.change_company);
        change_company_line = view.findViewById(R.id.change_company_line);
        change_company.setOnClickListener(this);
        //意见反馈
        layout_suggest = view.findViewById(R.id.layout_suggest);
        line_suggest = view.findViewById(R.id.line_suggest);
        layout_suggest.setOnClickListener(this);
        // The feedback entry and its divider are shown only when a feedback link is configured.
        if (StringUtil.isNotEmpty(WeaverApplication.config.zjjt_mine_item_url)) {
            layout_suggest.setVisibility(View.VISIBLE);
            line_suggest.setVisibility(View.VISIBLE);
        } else {
            layout_suggest.setVisibility(View.GONE);
            line_suggest.setVisibility(View.GONE);
        }
        //换肤
        changeTheme = view.findViewById(R.id.changge_theme);
        changeTheme.setOnClickListener(this);
        //钱包
        reb_packet = (LinearLayout) view.findViewById(R.id.reb_packet);
        try {
            // Compared as the string "true"; when reading the flag throws, the catch hides only
            // the wallet entry.
            if ("true".equals(WeaverApplication.config.contacts.enable_redpacket)) {
                reb_packet.setVisibility(View.VISIBLE);
                line_reb_packet.setVisibility(View.VISIBLE);
            } else {
                reb_packet.setVisibility(View.GONE);
                line_reb_packet.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reb_packet.setVisibility(View.GONE);
        }
        reb_packet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The token is cached in the static Constants.redPacketToken, so after the
                    // first successful fetch the wallet opens without a request.
                    if (StringUtil.isNotEmpty(Constants.redPacketToken)) {
                        openWallet();
                    } else {
                        //获取token
                        getRedPacketInfo();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Shown when opening the wallet or fetching the token throws in this handler.
                    Toast.makeText(getActivity(), "红包功能未开启", Toast.LENGTH_LONG).show();
                }
            }
        });

        userName = (TextView) view.findViewById(R.id.userName);//用户名
        view.findViewById(R.id.ll_myfragment_setting).setOnClickListener(new View.OnClickListener() {//设置
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("menu", menu);
                    intent.putExtra("server", server);
                    startActivity(intent);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ivQRCordCard = (ImageView) view.findViewById(R.id.ivQRCordCard);
        ivQRCordCard.setOnClickListener(this);
        // Logout is always available; logOut handles both success and failure by returning to
        // ServerActivity.
        view.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {//退出
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

        modify_msg = view.findViewById(R.id.modify_msg);
        // The password entry is shown if either the top-level enable_update_password or mineInfo's
        // flag is true.
        boolean isModifyMsg = false;
        if (WeaverApplication.config != null) {
            if (WeaverApplication.config.enable_update_password || (WeaverApplication.config.mineInfo != null &&
                    WeaverApplication.config.mineInfo.enable_update_password)) {
                isModifyMsg = true;
            }
        }
        if (WeaverApplication.config != null) {
            // Without enable_multi_account the account-switch entry and its divider keep their
            // layout visibility, and switch_account stays null.
            if (WeaverApplication.config.mineInfo != null && WeaverApplication.config.mineInfo.enable_multi_account) {
                view.findViewById(R.id.line_switch_account).setVisibility(View.VISIBLE);
                switch_account = view.findViewById(R.id.switch_account);
                switch_account.setVisibility(View.VISIBLE);
                switch_account.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = server + "/api/integrate/client/url/open";
                        Map<String, Object> params = new HashMap<>();
                        params.put("url_type", "2");
                        params.put("em_client_type", "3");
                        FuncUtil.openModifyMessage(getContext(), url, LanguageUtil.getText(getContext(), "account_switching"), params);
                    }
                });
            }
        }
        if (isModifyMsg) {
            modify_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // update_password_setting "2" sends the user to the server page (url_type "3")
                    // and returns; any other value opens the local ModifyPasswordActivity.
                    if (WeaverApplication.config != null && WeaverApplication.config.mineInfo != null &&
                            "2".equals(WeaverApplication.config.mineInfo.update_password_setting)) {
                        String url = server + "/api/integrate/client/url/open";
                        Map<String, Object> params = new HashMap<>();
                        params.put("url_type", "3");
                        params.put("em_client_type", "3");
                        FuncUtil.openModifyMessage(getContext(), url, LanguageUtil.getText(getContext(), "modify_password"), params);
                        return;
                    }
                    //修改密码界面
                    Intent intent = new Intent(getContext(), ModifyPasswordActivity.class);
                    intent.putExtra("server", server);
                    intent.putExtra("menu", menu);
                    startActivity(intent);
                }
            });
        } else {
            // The divider is hidden with the entry so no lone line remains.
            modify_msg.setVisibility(View.GONE);
            view.findViewById(R.id.password_line).setVisibility(View.GONE);
        }

        // Passed as a parameter so the callback works on this view directly; the visibility
        // arrives after the disk read completes.
        dicideChangeThemeViewIsShow(changeTheme);
    }

    /**
     * 获取到红包的相关信息
     */
    public void getRedPacketInfo() {
        EMobileTask.doAsync(getActivity(), null, null, new Callable<JSONObject>() {
            @Override
            public JSONObject call() {
                String url = server + "/api/redpacket/gettoken";
                try {
                    return OkHttpHelper.getInstance(getActivity()).getAndGetJson(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                if (json != null) {
                    try {
                        if ("0".equals(ActivityUtil.getDataFromJson(json, "errcode"))) {
                            Constants.redPacketToken = ActivityUtil.getDataFromJson(json, "redpacket_token");
                            parentId = ActivityUtil.getDataFromJson(json, "custom_id");
                            parentName = ActivityUtil.getDataFromJson(json, "custom_name");
                            ActivityUtil.initJRMFSDK(getActivity(), parentId, parentName);
                            openWallet();
                        } else {
                            String errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                            Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
            }
        }, false, false);
    }

    /**
     * custom_id and custom_name from the token response, kept after being passed to the SDK
     * initialiser.
     */
    private String parentId;
    private String parentName;

    /**
     * 跳转到钱包页面
     */
    private void openWallet() {
        final String member_id = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        JrmfWalletClient.intentWallet(getActivity(), member_id, Constants.redPacketToken, WeaverApplication.config
                .contacts.userName, "", new IEntranceListener() {
            @Override
            public void onEnterResult(String retcode, String retdesc) {
                switch (retcode) {
                    case "S_0001":
                        break;
                    case "S_0002":
                        break;
                    case "S_0003":
                        break;
                    case "S_0004":
                        break;
                    case "S_0099":
                        break;
                    case "U_0001":
                        break;
                }
            }
        });
    }

    /**
     * 判断换肤按钮是否显示
     *
     * @param changeTheme
     */
    private void dicideChangeThemeViewIsShow(final View changeTheme) {
        try {
            EMobileTask.doAsync(getActivity(), null, null, new Callable<List<TenantBean>>() {
                @Override
                public List<TenantBean> call() {
                    List<TenantBean> tenantList = (List<TenantBean>) ObjectToFile.readObject(getActivity(),
                            "ChangeThemeTenantList", "");
                    return tenantList;
                }
            }, new Callback<List<TenantBean>>() {
                @Override
                public void onCallback(List<TenantBean> result) {
                    if (result != null) {
                        for (TenantBean t : result) {
                            // Tenants are checked in turn. The entry is visible if any tenant has
                            // more than one theme.
                            if (t != null && t.mThemeList != null && t.mThemeList.size() > 1) {
                                changeTheme.setVisibility(View.VISIBLE);
                                break;
                            } else {
                                changeTheme.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Recomputed because the theme entry's visibility may have changed, and it
                    // decides whether any divider is touched.
                    updateLineView();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets "show_guilde" before anything else; commit writes synchronously, so the flag is stored
     * even though all activities are closed afterwards. The activity is captured up front because
     * getActivity() returns null once the fragment is detached, and the callbacks run later.
     */
    private void logOut() {
        try {
            final Activity activity = getActivity();

            WeaverApplication.mPref.edit().putBoolean("show_guilde", true).commit();

            // Nothing is sent when the activity is already destroyed, but the flag above has
            // already been written.
            if (ActivityUtil.isActivityDestory(getActivity()))
                return;
            EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "logouting"), new Callable<String>() {
                @Override
                public String call() throws Exception {
                    String url = server + "/api/passport/logout";
                    JSONObject json = OkHttpHelper.getInstance(activity).getAndGetJson(url);
                    String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                    // errcode "0" and "42001" both count as logged out, and return null so no
                    // message is toasted; any other code returns errmsg.
                    if ("0".equals(errcode) || "42001".equals(errcode)) {
                        return null;
                    }
                    return ActivityUtil.getDataFromJson(json, "errmsg");
                }
            }, new Callback<String>() {

                @Override
                public void onCallback(String result) {
                    // Success and error paths both clear the access token, open ServerActivity and
                    // close all activities, so the user is logged out locally even when the
                    // request fails.
                    OkHttpHelper.getInstance(activity).setAccess_token(null);
                    Intent intent = new Intent(activity, ServerActivity.class);
                    activity.startActivity(intent);
                    AppClose.getInstance().closeAll();
                    if (result != null)
                        ActivityUtil.DisplayToast(activity, result);
                }
            }, new Callback<Exception>() {
                @Override
                public void onCallback(Exception e) {
                    OkHttpHelper.getInstance(activity).setAccess_token(null);
                    Intent intent = new Intent(activity, ServerActivity.class);
                    activity.startActivity(intent);
                    AppClose.getInstance().closeAll();
                }
            }, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 控制每个view下面的下划线的显示与隐藏
     */
    private void updateLineView() {
        if (changeTheme.getVisibility() == View.VISIBLE) {
            return;
        }
        if (change_company.getVisibility() == View.VISIBLE) {
            change_company_line.setVisibility(View.GONE);
            return;
        }
        if (modify_msg.getVisibility() == View.VISIBLE) {
            view.findViewById(R.id.password_line).setVisibility(View.GONE);
            return;
        }
        if (scan_mode.getVisibility() == View.VISIBLE) {
            scanLine.setVisibility(View.GONE);
            return;
        }
        if (reb_packet.getVisibility() == View.VISIBLE) {
            line_reb_packet.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Registers the "changeuserinfo" receiver once, guarded by the null check, and re-renders the
     * name and avatar from the config on each such broadcast.
     */
    private void registChangeUserBc() {
        if (changeUserBc != null) {
            return;
        }
        IntentFilter filter = new IntentFilter("changeuserinfo");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(changeUserBc = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action.equals("changeuserinfo")) {
                        showNamAndHead();
                    }
                }
            }
        }, filter);
    }

    /**
     * Scan entry; besides user clicks it is clicked programmatically from the scan result callback
     * to rerun the permission check.
     */
    private View scan_mode;
    /**
     * Null until registChangeUserBc runs; onDestroy unregisters it and sets it back to null.
     */
    private BroadcastReceiver changeUserBc;
}
