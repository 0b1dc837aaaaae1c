/*
 * Runs a search screen that looks up contacts and groups for the typed key and shows them as up to
 * two sections of at most three rows each. Typing or pressing search calls runningSearchMethod,
 * which runs both lookups in a background task. Each lookup posts its list to the main-thread
 * handler, which copies it into chatContainData or HrmResourceData and refreshes SearchAdapter. A
 * micro search panel built from a cached SearchInfo is shown when nothing is searched, when a
 * search has no hits, or under the last result section. When started with resend_type true,
 * tapping a contact or group sends its id back with result code 103 instead of opening a chat.
 */
package com.talrilia.imkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.VoiceSearchHelper;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.SearchInfo;
import weaver.fw.com.bean.SearchList;
import weaver.fw.com.bean.SearchTenantList;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.TextViewUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 会话搜索
 */

public class MessageSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty-state view. It is shown when a finished search has no hits and hasMicroSearch() is
     * false, and hidden whenever a search starts, is rejected or fails.
     */
    private View rl_empty;
    /**
     * Group hits, one map per group with the keys groupContainMember, groupIconUrl, groupId,
     * groupMemberSize, groupName and totalCount. The handler replaces the contents for message 2
     * and the delete button clears them. SearchAdapter reads the size and the first three entries.
     */
    private List<Map<String, String>> chatContainData = new CopyOnWriteArrayList<Map<String, String>>();
    /**
     * Contact hits, one map per user. The handler replaces the contents for message 1. The map
     * keys are id, name, position, media_id, default, show_name, show_color, main_base_user_name,
     * main_base_user_id and, when the server sent departments, dept_name.
     */
    private List<Map<String, String>> HrmResourceData = new ArrayList<Map<String, String>>();
    private ImageView delete_btn;
    private EditText condition_text;
    private ListView listview;
    /**
     * Progress footer added to the list. It is made VISIBLE when a search starts and set INVISIBLE
     * once the handler has decided the outcome or the task fails.
     */
    private View loadfootview;
    /**
     * Voice input button. The text watcher swaps it with delete_btn: it shows while the box is
     * blank and the delete button shows while there is text.
     */
    private View yuyin_btn;
    private ImageView voice_animation_img;
    private View voice_search_layout;
    /**
     * Created lazily on the first voice-button tap, then reused for later taps.
     */
    private VoiceSearchHelper voiceSearchHelper;
    private Context mContext;
    /**
     * Read from the launching intent. When true, initMicroSearch leaves its container untouched,
     * hasMicroSearch() returns false, and tapping a contact or group returns it through
     * returnResendData instead of opening a chat.
     */
    private boolean resend_type;
    /**
     * userId is the stored current_msg_userId with the suffix "|" + ryudid removed. For example,
     * "u1|d9" with ryudid "d9" gives "u1".
     */
    private String userId,ryudid;
    /**
     * Filled by initData on a background thread. Until then, or if no file exists, it is null and
     * initMicroSearch builds only the detail-search entries.
     */
    private SearchInfo searchInfo;
    private SearchAdapter adapter;
    private TextView tv_cancel;
    private TextView tv_search_key;
    /**
     * Standalone micro search container. initMicroSearch rebuilds it, and it is hidden when a
     * search runs or voice input opens.
     */
    private LinearLayout lel_micro_search_parent;

    /**
     * resend_type must be read before initData runs, because initData's completion callback builds
     * the micro search panel and that panel depends on the flag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_search_layout);
        setStatusBarColorBg(getResources().getColor(R.color.grey4));
        mContext=this;
        resend_type=getIntent().getBooleanExtra("resend_type",false);
        initView();
        initData();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        // The shared preferences come from RongContext. The suffix "|" + ryudid is stripped here,
        // and setHrmResourceContainsViewClick appends the same suffix when it returns a resend
        // target.
        String temp_user_id=RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        ryudid=RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        userId=temp_user_id.replace("|"+ryudid,"");
        rl_empty = findViewById(R.id.rl_empty);
        View search_image = findViewById(R.id.search_image);
        search_image.setOnClickListener(this);
        lel_micro_search_parent = (LinearLayout) findViewById(R.id.lel_micro_search_parent);
        voice_search_layout = findViewById(R.id.voice_search_layout);
        voice_animation_img = (ImageView) findViewById(R.id.voice_animation_img);
        yuyin_btn = findViewById(R.id.yuyin_btn);
        yuyin_btn.setVisibility(View.VISIBLE);
        yuyin_btn.setOnClickListener(this);
        // Footer layout holding the search-key label. runningSearchMethod writes the cleaned key
        // into tv_search_key.
        View loadmorefootview = View.inflate(this, R.layout.search_msg_list_footer, null);
        TextView tv_look = (TextView) loadmorefootview.findViewById(R.id.tv_weisou_name);
        listview = (ListView) findViewById(R.id.listview);
        tv_search_key = (TextView) loadmorefootview.findViewById(R.id.tv_search_key);
        LinearLayout ll_footer = (LinearLayout) loadmorefootview.findViewById(R.id.ll_foot);
        ll_footer.setOnClickListener(this);
        adapter = new SearchAdapter();
        listview.setAdapter(adapter);
        // Progress footer shown below the result sections. Its visibility is how the screen
        // signals that a search is still in flight.
        loadfootview = View.inflate(this, R.layout.rc_item_progress, null);
        listview.addFooterView(loadfootview);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setText(LanguageUtil.getText(this, "cancel"));
        tv_cancel.setOnClickListener(this);
        //删除按钮
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        //搜索框
        condition_text = (EditText) findViewById(R.id.condition_text);
        condition_text.setHint(LanguageUtil.getText(this, "search"));
        //500ms后弹出输入法
        Timer timer = new Timer();
        // Runs once after 500 ms on the Timer's own thread and toggles the soft keyboard for the
        // search box. It then cancels the Timer so its thread ends after that single run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) condition_text.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 500);
        //设置软键盘时的监听
        condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action starts a search. Returning true consumes the event,
                // and other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    runningSearchMethod();
                    return true;
                }
                return false;
            }
        });
        condition_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Trimmed text decides which button shows, so text made of spaces alone still
                    // counts as empty and keeps the voice button visible.
                    if (s != null && !StringUtil.isEmpty(s.toString().trim())) {
                        yuyin_btn.setVisibility(View.GONE);
                        delete_btn.setVisibility(View.VISIBLE);
                    } else {
                        yuyin_btn.setVisibility(View.VISIBLE);
                        delete_btn.setVisibility(View.GONE);
                    }
                    // While results are on screen, refreshing the adapter rebuilds the panel in
                    // its last row. Otherwise the standalone panel is rebuilt so its hints switch
                    // between the "my" and "relate" wording as the box gains or loses text.
                    if(listview.getVisibility()==View.VISIBLE) {
                        adapter.notifyDataSetChanged();
                    }else{
                        //微搜索更新
                        initMicroSearch(lel_micro_search_parent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // setText("") fires the text watcher first. The lists are then cleared, the result list is
        // hidden, and the standalone panel is rebuilt with the "my" wording. The final
        // delete-button state is INVISIBLE, which overrides the GONE set by the watcher.
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                condition_text.setText("");
                delete_btn.setVisibility(View.INVISIBLE);
                chatContainData.clear();
                HrmResourceData.clear();
                adapter.notifyDataSetChanged();
                listview.setVisibility(View.GONE);
                initMicroSearch(lel_micro_search_parent);
            }
        });
    }

    /**
     * Loads the cached SearchInfo off the main thread and copies its string flags into the global
     * Constants that runningSearchMethod and initMicroSearch read. The success callback then
     * builds the micro search panel. On failure the error is only printed, so the panel is not
     * built here.
     */
    private void initData() {
        // server is set before the task starts, because initMicroSearch builds tenant icon URLs
        // from it.
        server = WeaverApplication.application.getServerAddress();
        EMobileTask.doAsync(mContext, null, null, new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                searchInfo = (SearchInfo) ObjectToFile.readObject(mContext, "search_info", "");
                if (searchInfo != null) {
                    String input_search_type = searchInfo.input_search_type;
                    if (StringUtil.isNotEmpty(input_search_type)) {
                        // search_type "2" also copies the agent and corp ids, which
                        // runningSearchMethod uses to open the H5 search page directly.
                        Constants.search_type = input_search_type;
                        if (Constants.search_type.equals("2")) {
                            Constants.input_search_agentid = searchInfo.input_search_agentid;
                            Constants.input_search_corpid = searchInfo.input_search_corpid;
                        }
                    }
                    String detail_search_group = searchInfo.detail_search_group;
                    if (StringUtil.isNotEmpty(detail_search_group)) {
                        // "1" maps to true and any other non-empty value to false. An empty or
                        // missing value leaves the existing Constants value unchanged. The same
                        // rule applies to the three flags below.
                        Constants.detail_search_group = "1".equals(detail_search_group) ? true : false;
                    }
                    String detail_search_msg = searchInfo.detail_search_msg;
                    if (StringUtil.isNotEmpty(detail_search_msg)) {
                        Constants.detail_search_message = "1".equals(detail_search_msg) ? true : false;
                    }
                    String input_search_group = searchInfo.input_search_group;
                    if (StringUtil.isNotEmpty(input_search_group)) {
                        Constants.search_group = "1".equals(input_search_group) ? true : false;
                    }
                    String input_search_contact = searchInfo.input_search_contact;
                    if (StringUtil.isNotEmpty(input_search_contact)) {
                        Constants.search_contact = "1".equals(input_search_contact) ? true : false;
                    }
                }
                return null;
            }
        }, new Callback<Object>() {
            @Override
            public void onCallback(Object object) {
                initMicroSearch(lel_micro_search_parent);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Uses the same condition as the first branch of initMicroSearch. It is true only when tenants
     * with search entries may exist and the screen is not in resend mode. The handler uses it to
     * choose between the panel and rl_empty.
     */
    private boolean hasMicroSearch() {
        if (searchInfo == null || searchInfo.getTenantlist() == null
                || searchInfo.getTenantlist().size() <= 0 ||resend_type) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fills lel_parent, which is either the standalone container or an adapter row's container.
     * With no tenants it adds only the detail-search entries. With tenants it adds those entries
     * plus a "more" header and one row per tenant search entry. Either way it removes all existing
     * children first, unless the screen is in resend mode, where the first branch does nothing.
     */
    private void initMicroSearch(final LinearLayout lel_parent) {
        if (searchInfo == null || searchInfo.getTenantlist() == null
                || searchInfo.getTenantlist().size() <= 0 || resend_type) {
            // In resend mode this branch neither shows nor clears lel_parent, so whatever it
            // already held stays as it was.
            if(!resend_type){
                lel_parent.setVisibility(View.VISIBLE);
                lel_parent.removeAllViews();
                //添加详细搜索，关联搜索，转发消息的时候不能添加详细搜索
                if(Constants.detail_search_message||Constants.detail_search_group){
                    String extValue=null;
                    // extValue is a fixed non-empty marker, set when the box holds any text
                    // (untrimmed). Its only use is to choose the "relate" hint keys instead of the
                    // "my" ones.
                    if(condition_text!=null&&StringUtil.isNotEmpty(condition_text.getText().toString())){
                        extValue="相关";
                    }
                    //添加详细搜索标题View
                    if(Constants.detail_search_group){
                        View view_more = LayoutInflater.from(mContext).inflate(R.layout.micro_search_more_view, null);
                        TextView tev_search_more=(TextView) view_more.findViewById(R.id.tev_search_more);
                        tev_search_more.setText(LanguageUtil.getText(this, "detail_search"));
                        lel_parent.addView(view_more);

                        View childItem = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                        View contentItem=childItem.findViewById(R.id.micro_search_root);
                        TextView tev_title=(TextView) childItem.findViewById(R.id.tev_search_des);;
                        tev_title.setText(LanguageUtil.getText(this, "find_my_groups"));
                        ImageView imageView=(ImageView) childItem.findViewById(R.id.img_search);
                        TextView tev_search_hint=(TextView) childItem.findViewById(R.id.tev_search_hint);
                        String searchTitle;
                        if(StringUtil.isNotEmpty(extValue)){
                            searchTitle=LanguageUtil.getText(this, "search_relate_group");
                            tev_search_hint.setText(searchTitle);
                        }else{
                            searchTitle=LanguageUtil.getText(this, "search_my_group");
                            tev_search_hint.setText(searchTitle);
                        }
                        imageView.setImageResource(R.drawable.chatmain_group);
                        final String finalSearchTitle = searchTitle;
                        // The search text is read when the row is clicked, not when it is built,
                        // while the title is fixed at build time. data_type 1 asks
                        // MessageSearchDetailActivity for groups.
                        contentItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(MessageSearchActivity.this,MessageSearchDetailActivity.class);
                                intent.putExtra("search_key",condition_text.getText().toString());
                                intent.putExtra("search_title", finalSearchTitle);
                                intent.putExtra("data_type",1);
                                startActivity(intent);
                            }
                        });
                        lel_parent.addView(childItem);
                    }
                    if(Constants.detail_search_message){
                        View childItem = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                        View contentItem=childItem.findViewById(R.id.micro_search_root);
                        TextView tev_title=(TextView) childItem.findViewById(R.id.tev_search_des);;
                        tev_title.setText(LanguageUtil.getText(this, "find_chat_message"));
                        ImageView imageView=(ImageView) childItem.findViewById(R.id.img_search);
                        TextView tev_search_hint=(TextView) childItem.findViewById(R.id.tev_search_hint);
                        String searchTitle;
                        if(StringUtil.isNotEmpty(extValue)){
                            searchTitle=LanguageUtil.getText(this, "search_relate_chat_message");
                            tev_search_hint.setText(searchTitle);
                        }else{
                            searchTitle=LanguageUtil.getText(this, "search_chat_message");
                            tev_search_hint.setText(searchTitle);
                        }
                        imageView.setImageResource(R.drawable.chatmain_search);
                        final String finalSearchTitle = searchTitle;
                        // Same as the group entry, but with data_type 2 to select chat-message
                        // search.
                        contentItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent(MessageSearchActivity.this,MessageSearchDetailActivity.class);
                                intent.putExtra("search_key",condition_text.getText().toString());
                                intent.putExtra("search_title", finalSearchTitle);
                                intent.putExtra("data_type",2);
                                startActivity(intent);
                            }
                        });
                        lel_parent.addView(childItem);
                    }
                }
            }
        } else {
            // Tenant branch. It repeats the detail entries exactly as in the first branch, then
            // appends the tenant rows.
            lel_parent.setVisibility(View.VISIBLE);
            lel_parent.removeAllViews();
            //添加详细搜索，关联搜索，转发消息的时候不能添加详细搜索
            if(Constants.detail_search_message||Constants.detail_search_group){
                String extValue=null;
                if(condition_text!=null&&StringUtil.isNotEmpty(condition_text.getText().toString())){
                    extValue="相关";
                }
                //添加详细搜索标题View
                if(Constants.detail_search_group){
                    View view_more = LayoutInflater.from(mContext).inflate(R.layout.micro_search_more_view, null);
                    TextView tev_search_more=(TextView) view_more.findViewById(R.id.tev_search_more);
                    tev_search_more.setText(LanguageUtil.getText(this, "detail_search"));
                    lel_parent.addView(view_more);
                    //小id的item
                    View childItem = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                    View contentItem=childItem.findViewById(R.id.micro_search_root);
                    TextView tev_title=(TextView) childItem.findViewById(R.id.tev_search_des);;
                    tev_title.setText(LanguageUtil.getText(this, "find_my_groups"));
                    ImageView imageView=(ImageView) childItem.findViewById(R.id.img_search);
                    TextView tev_search_hint=(TextView) childItem.findViewById(R.id.tev_search_hint);
                    String searchTitle;
                    if(StringUtil.isNotEmpty(extValue)){
                        searchTitle=LanguageUtil.getText(this, "search_relate_group");
                        tev_search_hint.setText(searchTitle);
                    }else{
                        searchTitle=LanguageUtil.getText(this, "search_my_group");
                        tev_search_hint.setText(searchTitle);
                    }
                    imageView.setImageResource(R.drawable.chatmain_group);
                    final String finalSearchTitle = searchTitle;
                    contentItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(MessageSearchActivity.this,MessageSearchDetailActivity.class);
                            intent.putExtra("search_key",condition_text.getText().toString());
                            intent.putExtra("search_title", finalSearchTitle);
                            intent.putExtra("data_type",1);
                            startActivity(intent);
                        }
                    });
                    lel_parent.addView(childItem);
                }
                if(Constants.detail_search_message){
                    View childItem = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                    View contentItem=childItem.findViewById(R.id.micro_search_root);
                    TextView tev_title=(TextView) childItem.findViewById(R.id.tev_search_des);;
                    tev_title.setText(LanguageUtil.getText(this, "find_chat_message"));
                    ImageView imageView=(ImageView) childItem.findViewById(R.id.img_search);
                    TextView tev_search_hint=(TextView) childItem.findViewById(R.id.tev_search_hint);
                    String searchTitle;
                    if(StringUtil.isNotEmpty(extValue)){
                        searchTitle=LanguageUtil.getText(this, "search_relate_chat_message");
                        tev_search_hint.setText(searchTitle);
                    }else{
                        searchTitle=LanguageUtil.getText(this, "search_chat_message");
                        tev_search_hint.setText(searchTitle);
                    }
                    imageView.setImageResource(R.drawable.chatmain_search);
                    final String finalSearchTitle = searchTitle;
                    contentItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(MessageSearchActivity.this,MessageSearchDetailActivity.class);
                            intent.putExtra("search_key",condition_text.getText().toString());
                            intent.putExtra("search_title", finalSearchTitle);
                            intent.putExtra("data_type",2);
                            startActivity(intent);
                        }
                    });
                    lel_parent.addView(childItem);
                }
            }
            //添加一个查看更多View
            View view_more = LayoutInflater.from(mContext).inflate(R.layout.micro_search_more_view, null);
            TextView tev_search_more=(TextView) view_more.findViewById(R.id.tev_search_more);
            tev_search_more.setText(LanguageUtil.getText(mContext, "more"));
            lel_parent.addView(view_more);
            //添加子项
            List<SearchTenantList> tenantlist = searchInfo.getTenantlist();
            boolean has_more=false;//是否有对应数据
            // Tenants with a null or empty search list add nothing, and null entries inside a list
            // are skipped.
            for (int i = 0, size_i = tenantlist.size(); i < size_i; i++) {
                final SearchTenantList searchTenantList = tenantlist.get(i);
                List<SearchList> searchlist = searchTenantList.getSearchlist();
                if (searchlist != null && searchlist.size() > 0) {
                    has_more=true;
                    for (int j = 0, size_j = searchlist.size(); j < size_j; j++){
                        final SearchList searchList = searchlist.get(j);
                        if(searchList!=null){
                            //小id的item
                            View childItem = LayoutInflater.from(mContext).inflate(R.layout.miscro_search_layout, null);
                            View contentItem=childItem.findViewById(R.id.micro_search_root);
                            //描述
                            TextView tev_title=(TextView) childItem.findViewById(R.id.tev_search_des);;
                            tev_title.setText(searchList.getDescription());
                            SearchList.Logo logo= searchList.getLogo();
                            //图标
                            ImageView imageView=(ImageView) childItem.findViewById(R.id.img_search);
                            RoundText img_text=(RoundText) childItem.findViewById(R.id.img_text);
                            //提示
                            TextView tev_search_hint=(TextView) childItem.findViewById(R.id.tev_search_hint);
                            String tips;
                            // The hint is name:text while the trimmed box is non-empty. When there
                            // are two or more tenants it is prefixed with the tenant name. For
                            // example, tenant "T", name "Docs" and text "ab" give "T Docs:ab".
                            if(!TextUtils.isEmpty(getConditionText())){
                                tips=searchList.getName()+":"+getConditionText();
                            }else {
                                tips=searchList.getName();
                            }
                            if(size_i>1){
                                tips=searchTenantList.getTenant_name()+" "+tips;
                            }
                            //配置搜索数据,高亮匹配到的内容
                            if(!TextUtils.isEmpty(getConditionText())) {
                                // The matched text inside the hint is coloured with
                                // pc_login_msg_color.
                                CharSequence highLightName = TextViewUtils.getSpannable(mContext, tips, getConditionText(), R.color.pc_login_msg_color);
                                tev_search_hint.setText(highLightName);
                            }else{
                                tev_search_hint.setText(tips);
                            }
                            //显示图标
                            if(logo!=null){
                                String media_id=logo.getMedia_id();
                                String img_url=logo.getImg_url();
                                try {
                                    //用media_id,显示图片
                                    if (StringUtil.isNotEmpty(media_id)) {
                                        String iconUrl = PictureUrlUtil.initShowIconUrl(logo.getMedia_id(), server);
                                        GlideUtil.getInstance().load(mContext, imageView, iconUrl, -1);
                                        //img_url,显示图片
                                    }else if(StringUtil.isNotEmpty(img_url)){
                                        String iconUrl = WeaverApplication.application.getServerAddressNoEmp() + img_url;
                                        GlideUtil.getInstance().load(mContext, imageView, iconUrl, -1);
                                        //显示默认图片
                                    }else{
                                        imageView.setVisibility(View.GONE);
                                        img_text.setVisibility(View.VISIBLE);
                                        showDefaultIcon(img_text,logo.getShow_name(), logo.getShow_color());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            contentItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the H5 micro search for this tenant's corp id and this
                                    // entry's agent id and name. The trimmed box text is read when
                                    // the row is clicked.
                                    FuncUtil.openMicroSearchH5(mContext, searchTenantList.getTenant_corpid(),searchList.getAgentid(),searchList.getName(),getConditionText());
                                }
                            });
                            lel_parent.addView(childItem);
                        }
                    }
                }
            }
            if(!has_more){
                lel_parent.removeView(view_more);
            }
        }
    }

    /**
     * Shows the last two characters of show_name. For example, "Alice" shows "ce". An empty name,
     * or one of length two or less, is set unchanged. Any exception from the RoundText calls is
     * only printed.
     */
    private void showDefaultIcon(RoundText img_text, String show_name, String show_color) {
        try{
            if(StringUtil.isNotEmpty(show_name) && show_name.length()>2){
                img_text.setText(show_name.substring(show_name.length() - 2));
            }else{
                img_text.setText(show_name);
            }
            img_text.setBackgroundColor(show_color);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String getConditionText(){
        return condition_text.getText().toString().trim();
    }
    /**
     * 跳转搜索
     */
    public void runningSearchMethod() {
        //search_type为2时直接跳转微搜索h5页面
        if(("2").equals(Constants.search_type)){
            // search_type "2" skips the local search entirely and opens the H5 page, even when the
            // box is empty.
            FuncUtil.openMicroSearchH5(mContext, Constants.input_search_corpid,Constants.input_search_agentid,"",getConditionText());
            return;
        }
        final String rawKey = condition_text.getText().toString().trim();
        // Blank input shows a toast and leaves the screen unchanged.
        if (StringUtil.isEmpty(rawKey)) {
            ActivityUtil.DisplayToast(MessageSearchActivity.this, LanguageUtil.getText(this, "input_key_word"));
            return;
        }
        lel_micro_search_parent.setVisibility(View.GONE);
        //隐藏键盘
        InputMethodManager mObjIMM = (InputMethodManager) condition_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the focused view's window token.
        if (mObjIMM.isActive())
            mObjIMM.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Percent signs are removed from the key sent to both lookups. For example, "50%off"
        // becomes "50off", and input made only of "%" becomes empty, which leads to the reset
        // branch below.
        final String key = rawKey.replaceAll("%","");
        try {
            if (StringUtil.isNotEmpty(key)) {
                yuyin_btn.setVisibility(View.GONE);
                listview.setVisibility(View.VISIBLE);
                delete_btn.setVisibility(View.VISIBLE);
                tv_search_key.setText(key);
            } else {
                yuyin_btn.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                tv_search_key.setText("");
                delete_btn.setVisibility(View.INVISIBLE);
                chatContainData.clear();
                HrmResourceData.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtil.isEmpty(key)) {
            rl_empty.setVisibility(View.GONE);
            return;
        }

        // Shows the progress footer and hides a previous empty-state view before the lookups
        // begin.
        if (loadfootview.getVisibility() != View.VISIBLE) {
            loadfootview.setVisibility(View.VISIBLE);
            if (rl_empty.getVisibility() == View.VISIBLE) {
                rl_empty.setVisibility(View.GONE);
            }
        }
        // These fresh per-search lists shadow the fields. The background thread fills them, and
        // the handler copies them into the fields on the main thread, so the adapter's lists are
        // only changed there.
        final List<Map<String, String>> chatContainData = new CopyOnWriteArrayList<Map<String, String>>();
        final List<Map<String, String>> HrmResourceData = new ArrayList<Map<String, String>>();
        // With both lookup types switched off there is nothing to search, so the footer is hidden
        // and a toast explains why.
        if (!Constants.search_contact && !Constants.search_group) {
            loadfootview.setVisibility(View.INVISIBLE);
            rl_empty.setVisibility(View.GONE);
            ActivityUtil.DisplayToast(MessageSearchActivity.this, LanguageUtil.getText(this, "not_set_search_type"));
            return;
        }

        EMobileTask.doAsync(MessageSearchActivity.this, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The contact lookup runs synchronously inside the task, so message 1 is queued
                // before the group lookup starts. Both the success and error codes post message 1;
                // a non-"0" errcode posts an empty list.
                if(Constants.search_contact){
                    JSONObject searchRes = MessageUtils.getHrmResourceContainsDataFoeSearch(MessageSearchActivity.this, key, resend_type);
                    String errcode = MessageUtils.getDataFromJson(searchRes, "errcode");
                    if ("0".equals(errcode)) {
                        JSONArray userlist = MessageUtils.getArrDataFromJson(searchRes, "userlist");
                        for (int i = 0; i < userlist.length(); i++) {
                            try {
                                JSONObject hrmObject = userlist.getJSONObject(i);
                                String id = MessageUtils.getDataFromJson(hrmObject, "id");
                                String name = MessageUtils.getDataFromJson(hrmObject, "name");
                                String position = MessageUtils.getDataFromJson(hrmObject, "position");
                                String media_id = MessageUtils.getDataFromJson(hrmObject, "avatar");
                                JSONObject obt=null;
                                try {
                                    // avatar may hold a JSON object with media_id, default,
                                    // show_name and show_color. If it does not parse, media_id
                                    // keeps the raw avatar string and the other three stay null.
                                    obt = new JSONObject(media_id);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String show_name = null;
                                String show_color = null;
                                String defaultpic = null;
                                if (obt != null) {
                                    media_id = MessageUtils.getDataFromJson(obt, "media_id");
                                    defaultpic = MessageUtils.getDataFromJson(obt, "default");
                                    show_name = MessageUtils.getDataFromJson(obt, "show_name");
                                    show_color = MessageUtils.getDataFromJson(obt, "show_color");
                                }
                                //获取部门信息
                                JSONArray dept_array = MessageUtils.getArrDataFromJson(hrmObject, "deptlist");

                                Map<String, String> user = new HashMap<String, String>();
                                user.put("id", id);
                                user.put("name", name);
                                user.put("position", position);
                                user.put("media_id", media_id);
                                //default字段为平台默认头像，显示时拼接服务地址
                                user.put("default", defaultpic);
                                user.put("show_name", show_name);
                                user.put("show_color", show_color);
                                user.put("main_base_user_name", ActivityUtil.getDataFromJson(hrmObject, "main_base_user_name"));
                                user.put("main_base_user_id", ActivityUtil.getDataFromJson(hrmObject, "main_base_user_id"));
                                // dept_name is taken from the last element of deptlist. If there
                                // are no departments the key is not set.
                                if (dept_array != null && dept_array.length() > 0)
                                    user.put("dept_name", dept_array.getString(dept_array.length() - 1));
                                // A malformed user entry is skipped, because its exception is
                                // caught inside the loop.
                                HrmResourceData.add(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = HrmResourceData;
                        // The key is set before the message is sent, so getView highlights matches
                        // using this search's key.
                        adapter.setKey(key);
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = HrmResourceData;
                        adapter.setKey(key);
                        handler.sendMessage(msg);
                    }
                }
                if(Constants.search_group){
                    // Results arrive in the callback. Both onSuccess and onError post message 2
                    // with the list, so the handler reaches its final empty-or-not decision even
                    // when the group lookup fails.
                    MessageUtils.getGroupTitleContainsData(key,5, 1 , new RongIMClient.ResultCallback()  {
                        @Override
                        public void onSuccess(Object object) {
                            JSONArray chat_Arr = null;
                            JSONObject sRes = ((JSONObject) object);
                            chat_Arr = MessageUtils.getArrDataFromJson(sRes, "allGroups");
                            String totalCount = MessageUtils.getDataFromJson(sRes, "totalCount");//搜索的总数量
                            for (int i = 0; i < chat_Arr.length(); i++) {
                                try {
                                    JSONObject chatItem = chat_Arr.getJSONObject(i);
                                    String groupContainMember = MessageUtils.getDataFromJson(chatItem, "groupContainMember");
                                    String groupIconUrl = MessageUtils.getDataFromJson(chatItem, "groupIconUrl");
                                    String groupId = MessageUtils.getDataFromJson(chatItem, "groupId");
                                    String groupMemberSize = MessageUtils.getDataFromJson(chatItem, "groupMemberSize");
                                    String groupName = MessageUtils.getDataFromJson(chatItem, "groupName");
                                    Map<String, String> chatMap = new HashMap<>();
                                    chatMap.put("groupContainMember", groupContainMember);
                                    chatMap.put("groupIconUrl", groupIconUrl);
                                    chatMap.put("groupId", groupId);
                                    chatMap.put("groupMemberSize", groupMemberSize);
                                    chatMap.put("groupName", groupName);
                                    // totalCount is copied into every group map. The adapter shows
                                    // the value from the first map as the section count.
                                    chatMap.put("totalCount", totalCount);
                                    chatContainData.add(chatMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = chatContainData;
                            adapter.setKey(key);
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = chatContainData;
                            adapter.setKey(key);
                            handler.sendMessage(msg);
                        }
                    });
                }
                // The task's own result is ignored. The footer and empty-state changes are driven
                // by the handler messages, or by the error callback below.
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // A thrown exception ends the search: the footer and empty view are hidden and
                // ExceptionWorkAndToast shows the error.
                loadfootview.setVisibility(View.INVISIBLE);
                rl_empty.setVisibility(View.GONE);
                ExceptionWorkAndToast.ExceptionToast(MessageSearchActivity.this, e);
            }
        });
    }
    /**
     * Runs on the main thread and copies each lookup's list into the adapter's fields. Message 1
     * carries contacts and message 2 carries groups. The empty-or-not decision is made by the last
     * message expected: message 1 when group search is off, otherwise message 2.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message message) {
            List<Map<String, String>> data;
            switch (message.what) {
                case 1:
                    data = (List<Map<String, String>>) message.obj;
                    HrmResourceData.clear();
                    HrmResourceData.addAll(data);
                    adapter.notifyDataSetChanged();
                    // With group search enabled no message 2 has arrived yet, so the footer and
                    // empty state are left for that message to settle.
                    if(!Constants.search_group){
                        if(HrmResourceData.isEmpty()){
                            //没有搜索结果的时候，显示微搜索
                            loadfootview.setVisibility(View.INVISIBLE);
                            listview.setVisibility(View.GONE);
                            // No hits: the result list is hidden and the tenant panel is shown
                            // when available, otherwise rl_empty is shown.
                            if(hasMicroSearch()){
                                initMicroSearch(lel_micro_search_parent);
                                rl_empty.setVisibility(View.GONE);
                            }else {
                                rl_empty.setVisibility(View.VISIBLE);
                            }
                        }else{
                            loadfootview.setVisibility(View.INVISIBLE);
                            rl_empty.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    data = (List<Map<String, String>>) message.obj;
                    chatContainData.clear();
                    chatContainData.addAll(data);
                    adapter.notifyDataSetChanged();
                    // Empty only when both lists are empty. For example, three contacts and zero
                    // groups still keep the list showing its one contact section.
                    if (HrmResourceData.isEmpty() && chatContainData.isEmpty()) {
                        //没有搜索结果的时候,显示微搜索
                        loadfootview.setVisibility(View.INVISIBLE);
                        listview.setVisibility(View.GONE);
                        if(hasMicroSearch()){
                            initMicroSearch(lel_micro_search_parent);
                            rl_empty.setVisibility(View.GONE);
                        }else {
                            rl_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        loadfootview.setVisibility(View.INVISIBLE);
                        rl_empty.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The cancel button closes the screen, the voice button swaps the keyboard for the voice input
     * layout, and the search icon runs the same search as the keyboard action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {//搜索页面的取消按钮
            try {
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (v.getId() == R.id.yuyin_btn) {//语音文字转换
            // The keyboard is hidden and the micro search panel hidden before voice input is
            // shown.
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(condition_text.getWindowToken(), 0);
            voice_search_layout.setVisibility(View.VISIBLE);
            if (voiceSearchHelper == null) {
                voiceSearchHelper = new VoiceSearchHelper(MessageSearchActivity.this, voice_search_layout, condition_text, voice_animation_img);
            }
            lel_micro_search_parent.setVisibility(View.GONE);
            voiceSearchHelper.showIatInvisble();
        }else if (v.getId() == R.id.search_image) {
            runningSearchMethod();
        }
    }
    /**
     * Binds a click that opens MessageSearchResultActivity. Its extras are title, targetId, count,
     * category (the target type) and keyword.
     */
    public void setItemOnClick(View layout, final String title, final String target_id,final String count,final String category_id,final String key_word) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchResultActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("targetId", target_id);
                intent.putExtra("count", count);
                intent.putExtra("category", category_id);
                intent.putExtra("keyword", key_word);
                startActivity(intent);
            }
        });
    }
    /**
     * The "see more" link opens MessageSearchMoreActivity with dataType 1 for groups or 3 for
     * contacts. resend_type is passed only when it is true.
     */
    private void setLookMoreClick(LinearLayout ll_more, final String keyword,final int dataType) {
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //查看搜索更多，1代表群组，3代表联系人
                Intent intent = new Intent(MessageSearchActivity.this, MessageSearchMoreActivity.class);
                intent.putExtra("dataType", dataType);
                intent.putExtra("key",keyword);
                if(resend_type){
                    intent.putExtra("resend_type", resend_type);
                }
                startActivity(intent);
            }
        });
    }
    /**
     * Returns the chosen target with result code 103 and closes this screen. The data carries
     * resend_name, resend_id and type.
     */
    private void returnResendData(Intent data){
        setResult(103, data);
        finish();
    }
    /**
     * 初始化群组数据
     * @param av
     * @param key
     * @param layout
     */
    private void setChatContainsViewClick(final RoundText head_text, final AsyncImageView av, final TextView tv_title, final TextView tv_content, final TextView tv_count, final RelativeLayout layout, final  Map<String, String> chat , final String key) {
        // Fills one group row. The avatar is fetched from the service's media endpoint only when
        // Constants.isOpenfireModule is set and groupIconUrl is non-empty; otherwise the default
        // discussion portrait shows. The title and member line highlight the key in blue.
        final String targetId = chat.get("groupId");

        CharSequence title; String content;
        head_text.setVisibility(View.GONE);
        av.setVisibility(View.VISIBLE);
        if (Constants.isOpenfireModule) {
                av.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                String iconUrl = chat.get("groupIconUrl");
                try {
                    if (StringUtil.isNotEmpty(iconUrl)) {
                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + iconUrl;
                        av.setAvatar(url, R.drawable.rc_default_discussion_portrait);
                    } else {
                        av.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    av.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }
        } else {
            av.setAvatar(null, R.drawable.rc_default_discussion_portrait);
        }

        //设置搜索结果标题，高量显示字符
        title = chat.get("groupName");
        title = MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), title.toString(), key);
        tv_title.setText(title);
        //设置搜索结果内容，高量显示字符
        content = chat.get("groupContainMember");
        // With member names, the line reads: contain label, colon, names, groupMemberSize and the
        // person label, all highlighted. Without names, it shows only the count and the person
        // label and is not highlighted.
        if (StringUtil.isNotEmpty(content)) {
            CharSequence value = LanguageUtil.getText(this, "search_contain") + ":" + content + "等" + chat.get("groupMemberSize") + LanguageUtil.getText(this, "person");
            value = MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), value.toString(), key);
            tv_content.setText(value);
        } else {
            content = LanguageUtil.getText(this, "search_contain") + "：" + chat.get("groupMemberSize") + LanguageUtil.getText(this, "person");
            tv_content.setText(content);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In resend mode a confirmation dialog decides, and on success the group id goes
                // back as a DISCUSSION conversation. Otherwise the Constants.create_chat
                // permission is required before the discussion chat opens.
                if (resend_type) {
                    MessageUtils.showResendTypeDialog(MessageSearchActivity.this, chat.get("groupName"), new RongIMClient.Callback() {
                        @Override
                        public void onSuccess() {
                            Intent data = new Intent();
                            data.putExtra("resend_name", chat.get("groupName"));
                            data.putExtra("resend_id", targetId);
                            data.putExtra("type", Conversation.ConversationType.DISCUSSION.getValue());
                            returnResendData(data);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                } else {
                    if(!Constants.create_chat){
                        Toast.makeText(mContext, LanguageUtil.getText(mContext, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    RongIM.getInstance().startDiscussionChat(MessageSearchActivity.this, targetId, chat.get("groupName"));
                }
            }
        });
    }
    /**
     * 初始化聊天数据
     * @param av
     * @param key
     * @param layout
     */
    private void setMessageContainsViewClick(final RoundText head_text, final AsyncImageView av, final TextView tv_title, final TextView tv_count, final  Map<String, String> chat , final String key,final RelativeLayout layout) {
        // Fills a chat row. targetType "1" is a single chat, which falls back to a fixed title and
        // uses a text avatar when no icon id is set. Other types get a group portrait URL and a
        // localized discussion-group title fallback.
        final String targetId = chat.get("targetId");
        String title, count;
        String iconUrl;
        head_text.setVisibility(View.GONE);
        av.setVisibility(View.VISIBLE);
        String targetType = chat.get("targetType");
        title = chat.get("groupName");
        iconUrl = chat.get("groupIconUrl");
        if(("1").equals(targetType)){
            //单聊
            if (!StringUtil.isNotEmpty(title)) {
                title = "单聊";
            }
            if(StringUtil.isNotEmpty(iconUrl)){
                av.setVisibility(View.VISIBLE);
                head_text.setVisibility(View.GONE);
                String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + iconUrl;
                av.setAvatar(url, R.drawable.rc_default_portrait);
            }else{
                av.setVisibility(View.GONE);
                head_text.setVisibility(View.VISIBLE);
                String show_color=chat.get("show_color");
                String show_name=chat.get("show_name");
                head_text.setText(show_name);
                head_text.setBackgroundColor(show_color);
            }
        }else{
            //群组
            av.setAvatar(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + iconUrl, R.drawable.rc_default_discussion_portrait);
            if (!StringUtil.isNotEmpty(title)) {
                title = LanguageUtil.getText(MessageSearchActivity.this, "wexin_group_discussion_group");
            }
        }
        tv_title.setText(title);
        //设置搜索结果个数
        tv_count.setVisibility(View.VISIBLE);
        // The count label is msgCount, a space, then the message_count text. For example, "4"
        // becomes "4 " plus the label.
        count = chat.get("msgCount");
        count += ' ';
        count += LanguageUtil.getText(this, "message_count");
        tv_count.setText(count);
        // The click opens MessageSearchResultActivity with the displayed title, msgCount and
        // targetType, plus this row's target id and key.
        setItemOnClick(layout,title,targetId,chat.get("msgCount"),chat.get("targetType"),key);
    }

    /**
     * 初始化通讯录数据
     * @param key
     * @param sign
     * @param contact
     */
    private void setHrmResourceContainsViewClick(final ImageView btn_card,final AsyncImageView sign, final RelativeLayout ll_user_content,final TextView name, final TextView deptName, final Map<String, String> contact, final String key, final RoundText head_text) {
        // Fills one contact row. The avatar comes from media_id through the media endpoint, else
        // from the default path appended to the service address, else a text avatar from show_name
        // and show_color.
        final String media_id = contact.get("media_id");
        final String defaultpic = contact.get("default");

        if (StringUtil.isNotEmpty(media_id)) {
            sign.setVisibility(View.VISIBLE);
            head_text.setVisibility(View.GONE);
            sign.setAvatar(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id, R.drawable.widget_dface_loading);
        }else{
            sign.setVisibility(View.GONE);
            head_text.setVisibility(View.VISIBLE);
            if(StringUtil.isNotEmpty(defaultpic)){
                sign.setVisibility(View.VISIBLE);
                head_text.setVisibility(View.GONE);
                String iconUrl = WeaverApplication.addressNoEmp(RongContext.getInstance().getCurrentServiceUrl()) + defaultpic;
                sign.setAvatar(iconUrl, R.drawable.widget_dface_loading);
            }else{
                sign.setVisibility(View.GONE);
                head_text.setVisibility(View.VISIBLE);
                String show_color=contact.get("show_color");
                String show_name=contact.get("show_name");
                head_text.setText(show_name);
                head_text.setBackgroundColor(show_color);
            }
        }

        //设置搜索结果标题，高量显示字符
        final CharSequence title = MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), contact.get("name"), key);
        name.setText(title);
        deptName.setVisibility(View.VISIBLE);
        String dept_name = contact.get("dept_name");
        String position = contact.get("position");
        // Builds the second line. For example, dept "R&D" and position "Lead" give "R&D | Lead".
        // With no department the position is used alone, and when both are empty the line is
        // hidden.
        if (StringUtil.isNotEmpty(dept_name) && StringUtil.isNotEmpty(position)) {
            dept_name = dept_name + " | " + position;
        } else {
            if (!StringUtil.isNotEmpty(dept_name))
                dept_name = position;
        }
        if (StringUtil.isNotEmpty(dept_name)) {
            deptName.setVisibility(View.VISIBLE);
            deptName.setText(dept_name);
        } else {
            deptName.setVisibility(View.GONE);
            deptName.setText(null);
        }
        //id以a_或s_开头时隐藏名片的icon
        String target_id_card = contact.get("id");
        // Ids starting with "a_" or "s_" get no card button. Others open the person card for that
        // id.
        if (target_id_card.startsWith("a_") || target_id_card.startsWith("s_")) {
            btn_card.setVisibility(View.GONE);
        } else {
            btn_card.setVisibility(View.VISIBLE);
            btn_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonNode node = new PersonNode();
                    node.id = contact.get("id");
                    WeaverUtil.openPersonCard(MessageSearchActivity.this, WeaverApplication.application.getServerAddress(), node);
                }
            });
        }
        ll_user_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PersonNode node = new PersonNode();
                node.id = contact.get("id");
                //转发类型
                if (resend_type) {
                    String show_name_temp=contact.get("name");
                    String main_base_user_name = contact.get("main_base_user_name");
                    if (StringUtil.isNotEmpty(main_base_user_name)) {
                        show_name_temp = contact.get("main_base_user_name");
                    }
                    MessageUtils.showResendTypeDialog(MessageSearchActivity.this, show_name_temp, new RongIMClient.Callback() {
                        @Override
                        public void onSuccess() {
                            Intent data = new Intent();
                            String target_name=contact.get("name");
                            String target_id=contact.get("id");
                            String main_base_user_id=contact.get("main_base_user_id");
                            if (StringUtil.isNotEmpty(main_base_user_id)) {
                                target_name = contact.get("main_base_user_name");
                                target_id=main_base_user_id;
                            }
                            data.putExtra("resend_name", target_name);
                            data.putExtra("resend_id", target_id+"|"+RongContext.getInstance().sharedPreferences.getString("ryudid",""));
                            data.putExtra("type", Conversation.ConversationType.PRIVATE.getValue());
                            returnResendData(data);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
                    return;
                }
                // With messaging enabled in config, tapping opens a chat if Constants.create_chat
                // allows it; otherwise the person card opens instead.
                if (WeaverApplication.application.configInfo.enable_msg) {
                    if(!Constants.create_chat){
                        Toast.makeText(mContext, LanguageUtil.getText(mContext, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String main_base_user_id = contact.get("main_base_user_id");
                    // Without a main base user the chat opens for the contact's own id, and the
                    // node is added to the recent list in a background task whose errors are
                    // ignored. With one, the chat opens for the main base user, and no recent
                    // entry is added.
                    if (StringUtil.isEmpty(main_base_user_id)) {
                        ActivityUtil.openMessage(MessageSearchActivity.this, node.id, contact.get("name"), null);
                        EMobileTask.doAsync(mContext, null, null, new Callable<Boolean>() {
                            @Override
                            public Boolean call() {
                                HrmUtil.getInstance().insertIntoRecent(node);
                                return true;
                            }
                        }, new Callback<Boolean>() {
                            @Override
                            public void onCallback(Boolean aBoolean) {
                            }
                        }, new Callback<Exception>() {
                            @Override
                            public void onCallback(Exception e) {
                            }
                        });
                    } else {
                        String main_base_user_name = contact.get("main_base_user_name");
                        ActivityUtil.openMessage(MessageSearchActivity.this, main_base_user_id, main_base_user_name, null);
                    }
                } else {
                    WeaverUtil.openPersonCard(MessageSearchActivity.this, WeaverApplication.application.getServerAddress(), node);
                }
            }
        });
    }

    /**
     * 搜索结果适配器
     */
    private class SearchAdapter extends BaseAdapter {
        /**
         * Highlight key for the rows, set by the lookups just before they post their messages.
         */
        private String key;
        @Override
        public int getCount() {
            int chatCount=chatContainData.size();
            int hrmCount=HrmResourceData.size();
            if(chatCount==0&&hrmCount==0){
                return 0;
            }else if(chatCount!=0&&hrmCount!=0){
                return 2;
            }else if(chatCount==0&&hrmCount!=0){
                return 1;
            }else if(chatCount!=0&&hrmCount==0){
                return 1;
            }else{
                return 1;
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        /**
         * Each row is a section with up to three result slots, a tip title, a "more" link and a
         * micro search container. Holders are reused, so every branch resets the visibility of the
         * slots it does not fill.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view =convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(MessageSearchActivity.this, R.layout.search_message_item, null);
                holder.async_icon1 = (AsyncImageView) view.findViewById(R.id.async_icon1);
                holder.async_icon2 = (AsyncImageView) view.findViewById(R.id.async_icon2);
                holder.async_icon3 = (AsyncImageView) view.findViewById(R.id.async_icon3);
                holder.head_text1 = (RoundText) view.findViewById(R.id.head_text1);
                holder.head_text2 = (RoundText) view.findViewById(R.id.head_text2);
                holder.head_text3 = (RoundText) view.findViewById(R.id.head_text3);

                holder.rl_search_content1 = (RelativeLayout) view.findViewById(R.id.rl_search_content1);
                holder.rl_search_content2 = (RelativeLayout) view.findViewById(R.id.rl_search_content2);
                holder.rl_search_content3 = (RelativeLayout) view.findViewById(R.id.rl_search_content3);

                holder.tv_content1 = (TextView) view.findViewById(R.id.tv_content1);
                holder.tv_content2 = (TextView) view.findViewById(R.id.tv_content2);
                holder.tv_content3 = (TextView) view.findViewById(R.id.tv_content3);

                holder.ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
                holder.tv_more = (TextView) view.findViewById(R.id.tv_more);
                holder.tv_tip = (TextView) view.findViewById(R.id.tv_tip);

                holder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
                holder.tv_title2 = (TextView) view.findViewById(R.id.tv_title2);
                holder.tv_title3 = (TextView) view.findViewById(R.id.tv_title3);

                holder.tv_count1 = (TextView) view.findViewById(R.id.tv_count1);
                holder.tv_count2 = (TextView) view.findViewById(R.id.tv_count2);
                holder.tv_count3 = (TextView) view.findViewById(R.id.tv_count3);

                holder.view_big_line = view.findViewById(R.id.view_big_line);
                holder.view_smale_line = view.findViewById(R.id.view_smale_line);

                holder.view_smale_line1 = view.findViewById(R.id.view_smale_line1);
                holder.view_smale_line2 = view.findViewById(R.id.view_smale_line2);
                holder.view_smale_line3 = view.findViewById(R.id.view_smale_line3);

                holder.ll_user_content1 = (LinearLayout) view.findViewById(R.id.ll_user_content1);
                holder.ll_user_content2 = (LinearLayout) view.findViewById(R.id.ll_user_content2);
                holder.ll_user_content3 = (LinearLayout) view.findViewById(R.id.ll_user_content3);

                holder.iv_card1 = (ImageView) view.findViewById(R.id.iv_card1);
                holder.iv_card2 = (ImageView) view.findViewById(R.id.iv_card2);
                holder.iv_card3 = (ImageView) view.findViewById(R.id.iv_card3);

                holder.micro_search_parent_item=(LinearLayout)view.findViewById(R.id.micro_search_parent_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The thick divider appears under the first section only when two sections are shown.
            if(getCount()==1){
                holder.view_big_line.setVisibility(View.GONE);
            }else if(getCount()==2){
                if(position==0){
                    holder.view_big_line.setVisibility(View.VISIBLE);
                }else{
                    holder.view_big_line.setVisibility(View.GONE);
                }
            }else if(getCount()==3){
                if(position==0||position==1){
                   holder.view_big_line.setVisibility(View.VISIBLE);
                }else{
                    holder.view_big_line.setVisibility(View.GONE);
                }
            }
            // Row 0 shows contacts when there are any, otherwise groups. Row 1 therefore exists
            // only for groups, when both lists have hits.
            if (position == 0) {
                if (HrmResourceData.size() > 0) {//通讯录
                    holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this, "address_list") + "("+HrmResourceData.size()+")");
                    holder.tv_count1.setVisibility(View.GONE);
                    holder.tv_count2.setVisibility(View.GONE);
                    holder.tv_count3.setVisibility(View.GONE);
                    //通讯录
                    holder.ll_user_content1.setVisibility(View.VISIBLE);
                    holder.ll_user_content2.setVisibility(View.VISIBLE);
                    holder.ll_user_content3.setVisibility(View.VISIBLE);
                    // Three or more hits fill all three slots. The "more" link appears only above
                    // three. For example, four contacts show three rows plus see_more_people,
                    // which opens dataType 3.
                    if (HrmResourceData.size() >= 3) {
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        Map<String, String> contact1 = HrmResourceData.get(0);
                        Map<String, String> contact2 = HrmResourceData.get(1);
                        Map<String, String> contact3 = HrmResourceData.get(2);

                        if (HrmResourceData.size() == 3) {
                            holder.ll_more.setVisibility(View.GONE);
                        } else {
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this, "see_more_people"));
                            setLookMoreClick(holder.ll_more, key,3);
                        }
                        setHrmResourceContainsViewClick(holder.iv_card1, holder.async_icon1, holder.rl_search_content1, holder.tv_title1, holder.tv_content1, contact1, key, holder.head_text1);
                        setHrmResourceContainsViewClick(holder.iv_card2, holder.async_icon2, holder.rl_search_content2, holder.tv_title2, holder.tv_content2, contact2, key, holder.head_text2);
                        setHrmResourceContainsViewClick(holder.iv_card3, holder.async_icon3, holder.rl_search_content3, holder.tv_title3, holder.tv_content3, contact3, key, holder.head_text3);
                    }else if(HrmResourceData.size() == 1){
                        Map<String, String> contact1 = HrmResourceData.get(0);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.GONE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.GONE);
                        setHrmResourceContainsViewClick(holder.iv_card1, holder.async_icon1, holder.rl_search_content1, holder.tv_title1, holder.tv_content1, contact1, key, holder.head_text1);
                    }else if(HrmResourceData.size() == 2){
                        Map<String, String> contact1 = HrmResourceData.get(0);
                        Map<String, String> contact2 = HrmResourceData.get(1);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        setHrmResourceContainsViewClick(holder.iv_card1, holder.async_icon1, holder.rl_search_content1, holder.tv_title1, holder.tv_content1, contact1, key, holder.head_text1);
                        setHrmResourceContainsViewClick(holder.iv_card2, holder.async_icon2, holder.rl_search_content2, holder.tv_title2, holder.tv_content2, contact2, key, holder.head_text2);
                    }
                } else {
                    //通讯录
                    holder.ll_user_content1.setVisibility(View.GONE);
                    holder.ll_user_content2.setVisibility(View.GONE);
                    holder.ll_user_content3.setVisibility(View.GONE);
                    if (chatContainData.size() > 0) {//聊天
                        // The section title uses the server's totalCount from the first group map,
                        // not the list size, so it can exceed the three rows shown.
                        holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this, "group") + "("+chatContainData.get(0).get("totalCount")+")");
                        holder.tv_count1.setVisibility(View.VISIBLE);
                        holder.tv_count2.setVisibility(View.VISIBLE);
                        holder.tv_count3.setVisibility(View.VISIBLE);
                        if (chatContainData.size() >= 3) {
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.VISIBLE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line2.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.VISIBLE);
                            Map<String, String> messages1 = chatContainData.get(0);
                            Map<String, String> messages2 = chatContainData.get(1);
                            Map<String, String> messages3 = chatContainData.get(2);
                            if (chatContainData.size() == 3) {
                                holder.ll_more.setVisibility(View.GONE);
                            } else {
                                holder.ll_more.setVisibility(View.VISIBLE);
                                holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this, "see_more_chat"));
                                setLookMoreClick(holder.ll_more,key,1);
                            }
                            setChatContainsViewClick(holder.head_text1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, messages1, key);
                            setChatContainsViewClick(holder.head_text2, holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, messages2, key);
                            setChatContainsViewClick(holder.head_text3, holder.async_icon3, holder.tv_title3, holder.tv_content3, holder.tv_count3, holder.rl_search_content3, messages3, key);
                        }else if(chatContainData.size() == 1){
                            Map<String, String> messages1 = chatContainData.get(0);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.GONE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.GONE);
                            setChatContainsViewClick(holder.head_text1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, messages1, key);
                        }else if(chatContainData.size() == 2){
                            Map<String, String> messages1 = chatContainData.get(0);
                            Map<String, String> messages2 = chatContainData.get(1);
                            holder.rl_search_content1.setVisibility(View.VISIBLE);
                            holder.rl_search_content2.setVisibility(View.VISIBLE);
                            holder.rl_search_content3.setVisibility(View.GONE);
                            holder.view_smale_line1.setVisibility(View.VISIBLE);
                            holder.view_smale_line3.setVisibility(View.GONE);
                            holder.ll_more.setVisibility(View.GONE);
                            holder.view_smale_line2.setVisibility(View.GONE);
                            setChatContainsViewClick(holder.head_text1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, messages1, key);
                            setChatContainsViewClick(holder.head_text2, holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, messages2, key);
                        }
                    }
                }
            } else if (position == 1) {// 聊天
                //通讯录
                holder.ll_user_content1.setVisibility(View.GONE);
                holder.ll_user_content2.setVisibility(View.GONE);
                holder.ll_user_content3.setVisibility(View.GONE);

                if (HrmResourceData.size() > 0 && chatContainData.size() > 0) {
                    holder.tv_tip.setText(LanguageUtil.getText(MessageSearchActivity.this, "group") + "("+ chatContainData.get(0).get("totalCount")+")");
                    holder.tv_count1.setVisibility(View.VISIBLE);
                    holder.tv_count2.setVisibility(View.VISIBLE);
                    holder.tv_count3.setVisibility(View.VISIBLE);
                    if (chatContainData.size() >= 3) {
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.VISIBLE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line2.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.VISIBLE);
                        Map<String, String> messages1 = chatContainData.get(0);
                        Map<String, String> messages2 = chatContainData.get(1);
                        Map<String, String> messages3 = chatContainData.get(2);
                        if (chatContainData.size() == 3) {
                            holder.ll_more.setVisibility(View.GONE);
                        } else {
                            holder.ll_more.setVisibility(View.VISIBLE);
                            holder.tv_more.setText(LanguageUtil.getText(MessageSearchActivity.this, "see_more_chat"));
                            setLookMoreClick(holder.ll_more,key,1);
                        }
                        setChatContainsViewClick(holder.head_text1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, messages1, key);
                        setChatContainsViewClick(holder.head_text2, holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, messages2, key);
                        setChatContainsViewClick(holder.head_text3, holder.async_icon3, holder.tv_title3, holder.tv_content3, holder.tv_count3, holder.rl_search_content3, messages3, key);
                    }else if(chatContainData.size() == 1){
                        Map<String, String> messages1 = chatContainData.get(0);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.GONE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.GONE);
                        setChatContainsViewClick(holder.head_text1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, messages1, key);
                    }else if(chatContainData.size() == 2){
                        Map<String, String> messages1 = chatContainData.get(0);
                        Map<String, String> messages2 = chatContainData.get(1);
                        holder.rl_search_content1.setVisibility(View.VISIBLE);
                        holder.rl_search_content2.setVisibility(View.VISIBLE);
                        holder.rl_search_content3.setVisibility(View.GONE);
                        holder.view_smale_line1.setVisibility(View.VISIBLE);
                        holder.view_smale_line3.setVisibility(View.GONE);
                        holder.ll_more.setVisibility(View.GONE);
                        holder.view_smale_line2.setVisibility(View.GONE);
                        setChatContainsViewClick(holder.head_text1, holder.async_icon1, holder.tv_title1, holder.tv_content1, holder.tv_count1, holder.rl_search_content1, messages1, key);
                        setChatContainsViewClick(holder.head_text2, holder.async_icon2, holder.tv_title2, holder.tv_content2, holder.tv_count2, holder.rl_search_content2, messages2, key);
                    }
                }
            }
            // The last row hosts the micro search panel, so it appears under the results. Earlier
            // rows hide their container.
            if(position==getCount()-1){
                initMicroSearch(holder.micro_search_parent_item);
            }else{
                holder.micro_search_parent_item.setVisibility(View.GONE);
            }
            return view;
        }
        /**
         * Called from the background task before the handler message, so the next getView uses the
         * new key.
         */
        public void setKey(String key) {
            this.key = key;
        }
    }
    /**
     * Caches the row's views. Suffixes 1 to 3 match the three result slots of a section, and
     * micro_search_parent_item is the container initMicroSearch fills for the last row.
     */
    class ViewHolder {
        AsyncImageView async_icon1, async_icon2, async_icon3;
        RoundText head_text1, head_text2, head_text3;
        TextView tv_content1, tv_content2, tv_content3;
        TextView tv_title1, tv_title2, tv_title3;
        TextView tv_count1, tv_count2, tv_count3;
        TextView tv_tip, tv_more;
        LinearLayout ll_more;
        View view_smale_line, view_big_line;
        View view_smale_line1, view_smale_line2, view_smale_line3;
        RelativeLayout rl_search_content1, rl_search_content2, rl_search_content3;
        LinearLayout ll_user_content1, ll_user_content2, ll_user_content3;
        ImageView iv_card1, iv_card2, iv_card3;
        LinearLayout micro_search_parent_item;
    }
}
