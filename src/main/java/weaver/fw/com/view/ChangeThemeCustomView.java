/*
 * Shows a tenant's name and one tappable row per named theme, and switches the active theme on the
 * server when a row is confirmed. displayView clears and rebuilds the rows, and marks with a check
 * the row whose id equals the theme ID stored in SPUtil. Tapping a row opens a confirmation
 * dialog. On confirm, a background task calls the server's select endpoint. When it returns
 * errcode "0", the task drops the conversation input extension, resets the cached theme version
 * and re-caches the server config. The result callback then stores the new theme ID, sets the
 * tenant-change flag in PatternLockUtils, refreshes the conversation cache and reopens
 * MainActivity.
 */
package weaver.fw.com.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.SPUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;

import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.TenantBean;
import weaver.fw.com.bean.Theme;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 企业切换主题自定义view
 */

public class ChangeThemeCustomView extends LinearLayout {

    private static final String IS_CHECK = "1";
    /**
     * Marker the background task returns on success; the result callback compares against it to
     * tell success apart from the "errmsg:errcode" text returned on failure.
     */
    private static final String SELECT_THEME_SUCCESS = "select_theme_success";
    /**
     * Holds one inflated row per theme with a non-empty name; displayView empties it before
     * refilling.
     */
    private LinearLayout mLlChangeTheme;
    private TextView mChangeThemeCompanyTitle;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public ChangeThemeCustomView(Context context) {
        this(context, null);
    }

    public ChangeThemeCustomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Both shorter constructors end here (the two-argument one passes -1 as defStyleAttr), so init
     * runs exactly once per instance.
     */
    public ChangeThemeCustomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 初始化parentLayout
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the title layout's children directly to this LinearLayout,
        // so the lookups below search this view's own tree.
        View parentView = inflater.inflate(R.layout.item_linear_title, this);
        // 初始化parentLayout中的所有组件
        mLlChangeTheme = (LinearLayout) parentView.findViewById(R.id.ll_change_theme);
        mChangeThemeCompanyTitle = (TextView) parentView.findViewById(R.id.change_theme_company_title);
    }

    // 具体显示什么数据
    public void displayView(TenantBean theme) {
        // A null bean hides the whole view; any bean makes it visible again, even after an earlier
        // GONE.
        if (theme != null) {
            setVisibility(VISIBLE);
            // 设置租户名称
            setCompanyTitle(theme.tenantName);
            // Clearing first keeps repeated displayView calls from stacking duplicate rows.
            mLlChangeTheme.removeAllViews();
            // A null or empty theme list leaves only the tenant title showing.
            if (theme.mThemeList!=null&&theme.mThemeList.size()>0) {
                addThemes(theme.mThemeList);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void addThemes(List<Theme> mThemeList) {
        // Themes with an empty name are skipped, so a list of three whose middle name is ""
        // produces two rows.
        for (int i = 0; i < mThemeList.size(); i++) {
            Theme theme = mThemeList.get(i);
            if (!TextUtils.isEmpty(theme.themeName)){
                addTextView(theme,i);
            }
        }
    }

    private void addTextView(final Theme theme, int pos) {
        View childView = inflaterItemView(R.layout.item_linear_content, mLlChangeTheme);
        TextView contentView = (TextView) childView.findViewById(R.id.change_theme_content_text);
        ImageView isCheckedView = (ImageView) childView.findViewById(R.id.change_theme_isChecked);
        contentView.setText(theme.themeName);
        // The check icon is looked up in the inflated row, and the null check lets a layout
        // without it still show the name.
        if (isCheckedView!=null){
            // Only a row whose themeId equals the stored current ID gets the check, so at most the
            // matching themes are marked.
            if (SPUtil.getInstance(mContext).getCurrentThemeID().equals(theme.themeId)){
                isCheckedView.setVisibility(VISIBLE);
            }else{
                isCheckedView.setVisibility(GONE);
            }
        }
        childView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The negative button's listener is empty, and only the positive button starts the
                // switch.
                final AlertDialog dialog = new AlertDialog(mContext).builder();
                dialog.setTitle(LanguageUtil.getText(mContext, "sure_set_current_theme"));
                dialog.setNegativeButton(LanguageUtil.getText(mContext, "cancle"), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.setPositiveButton(LanguageUtil.getText(mContext, "sure"), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            final String waiting_text = LanguageUtil.getText(mContext, "processing");
                            // The Callable does the network work, its String result goes to the
                            // first Callback, and the second Callback receives an Exception.
                            EMobileTask.doAsync(mContext, null, waiting_text, new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    // 保存配置成功只，想要替换掉im的系统配置。
                                    String server = WeaverApplication.application.getServerAddress();
                                    // For server address S and theme id 7, the request becomes S +
                                    // "/api/theme/client/select?id=7".
                                    String url = server + "/api/theme/client/select?id=" + theme.themeId;
                                    OkHttpHelper okHttpHelper = OkHttpHelper.getInstance(mContext);
                                    JSONObject json = okHttpHelper.getAndGetJson(url);
                                    String errcode = ActivityUtil.getDataFromJson(json, "errcode");
                                    String errmsg = "" ;
                                    // Only errcode "0" counts as success. Otherwise the result is
                                    // errmsg and errcode joined by a colon, e.g. "denied:40001",
                                    // which the callback shows as a toast.
                                    if ("0".equals(errcode)) {
                                        try {
                                            // Removal failures are caught here so they cannot stop
                                            // the config re-cache or the success return below.
                                            RongContext.getInstance().removeInputExtentionProvider(
                                                    Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                                            RongContext.getInstance().removeInputExtentionProvider(
                                                    Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // 清空主题版本后重新缓存站点配置
                                        String configUrl = server + "/api/theme/client/get?client_type=3";
                                        ObjectToFile.writeObject(mContext, "", "theme_version", "");
                                        WeaverUtil.cacheServerConfigData(mContext, server, configUrl);
                                        return SELECT_THEME_SUCCESS;
                                    } else {
                                        errmsg = ActivityUtil.getDataFromJson(json, "errmsg");
                                        return errmsg+":"+errcode;
                                    }
                                }
                            }, new Callback<String>() {
                                @Override
                                public void onCallback(String result) {
                                    // The theme ID is saved only after the server accepted the
                                    // change, so the check mark on the next displayView follows
                                    // the server's answer.
                                    if (SELECT_THEME_SUCCESS.equals(result)) {
                                        String selectename = LanguageUtil.getText(mContext, "change_theme_success");
                                        Toast.makeText(mContext, selectename, Toast.LENGTH_SHORT).show();
                                        // 保存当前选择的theme ID
                                        SPUtil.getInstance(mContext).saveCurrentThemeID(theme.themeId);

                                        // 标记多租户相关信息已变更
                                        PatternLockUtils.setThirdChangeSymb();

                                        // 刷新会话缓存数据
                                        try {
                                            // A failed refresh is only logged, so it does not stop
                                            // MainActivity from being reopened.
                                            RongContext.getInstance().freshConversationsCacheData();
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        // Reopens MainActivity with the current server address as
                                        // the "server" extra. FLAG_ACTIVITY_CLEAR_TOP removes
                                        // activities above an existing MainActivity instance.
                                        Intent intent = new Intent();
                                        intent.putExtra("server", WeaverApplication.application.getServerAddress());
                                        intent.setClass(mContext, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        mContext.startActivity(intent);
                                    } else {
                                        // On failure nothing is saved, and the "errmsg:errcode"
                                        // text is shown as the toast.
                                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Callback<Exception>() {
                                @Override
                                public void onCallback(Exception exception) {
                                    ExceptionWorkAndToast.ExceptionToast(getContext(),exception);//异常处理函数
                                }
                            }, false, true);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
            }
        });
        mLlChangeTheme.addView(childView);
    }

    /**
     * A null or empty name sets "" so the title from an earlier tenant does not remain.
     */
    private void setCompanyTitle(String tenantName) {
        if (!TextUtils.isEmpty(tenantName)) {
            mChangeThemeCompanyTitle.setText(tenantName);
        } else {
            mChangeThemeCompanyTitle.setText("");
        }
    }

    /**
     * Creates the inflater lazily from mContext and inflates without attaching, so the caller adds
     * the row itself (addTextView does it last). If there is no context it returns a bare TextView
     * instead.
     */
    public View inflaterItemView(int actionItem, ViewGroup parent) {
        if (mLayoutInflater == null) {
            if (mContext != null) {
                mLayoutInflater = LayoutInflater.from(mContext);
            }
        }
        if (mLayoutInflater != null) {
            return mLayoutInflater.inflate(actionItem, parent, false);
        }
        return new TextView(mContext);
    }
}
