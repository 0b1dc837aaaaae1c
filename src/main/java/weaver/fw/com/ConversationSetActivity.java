/*
 * Builds the chat settings screen for one conversation, using the discussion layout or the private
 * layout depending on the "conversationType" extra. onCreate reads the target id and title,
 * initView binds widgets and click handlers, and initData fetches the discussion for group chats.
 * A background task then resolves member profiles, and ListMemberAdapter renders the trimmed
 * member grid. The fields memberIdList, memberNameList, userInfoMap, groupData, creatorId and
 * admins are shared state: the first fetch fills them, and the onActivityResult branches update
 * them when child screens return. Each branch is keyed by the request code that onClick, itemClick
 * or the photo sheet passed to startActivityForResult.
 */
package weaver.fw.com;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.ColorPickActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.util.TopMenuManager;
import com.zalmevel.platform.widget.IosDialog;
import com.zalmevel.platform.widget.WaterLinelayout;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.common.CameraTool;
import com.talrilia.common.ObjectToFile;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ConversationSetFileActivity;
import com.talrilia.imkit.activity.ConversationSetPictureActivity;
import com.talrilia.imkit.activity.ConversationSetSearchActivity;
import com.talrilia.imkit.activity.DiscussionFlagActivity;
import com.talrilia.imkit.activity.DiscussionTitleActivity;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.model.SheetItem;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.AlertEditeDialog;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.message.CustomShareMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.bean.Tenantlist;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.listener.OnSheetMyItemClickListner;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.view.ConnerDrawImageView;
import weaver.fw.com.view.patternlockview.PatternLockUtils;
import weaver.fw.com.weaverlibrary.R;

public class ConversationSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Decoded from the intent in onCreate; every DISCUSSION or PRIVATE branch below, including the
     * layout choice, reads this value.
     */
    private Conversation.ConversationType type;

    /**
     * The code treats these ids as "<baseId>|<ryudid>". Several paths remove "|" + ryudid to get
     * the bare user id, and showConversationTagData keeps the text before the first "|".
     */
    private String targetId;//私聊是对方的id  讨论组是讨论组的id
    private String title;//私聊界面是对方的title  讨论组界面是讨论组的title
    private Context context;
    private ConnerDrawImageView show_rect;
    /**
     * Assigned inside the background fetch in initData and replaced when the manager screen
     * reports a transfer (request 108). It is compared with the current user to decide which
     * owner-only controls appear.
     */
    private String creatorId;
    /**
     * Holds the fetched discussion at first; updateAddAndShareView later overwrites it with
     * whatever the shared discussion cache holds for targetId.
     */
    private Discussion discussion;
    private TextView tv_discussion_total;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AsyncImageView discussion_iv;
    private TextView tv_group_manager;
    private TextView show_flag;
    /**
     * Full member id list with the "|ryudid" suffix, taken from the fetched discussion. groupData
     * is always rebuilt from it, and the add and delete result branches change it in place.
     */
    private List<String> memberIdList;
    private TextView tv_dis_title;
    /**
     * Static, so every instance of this screen and the nested seeHistoryClick helper read and
     * write the same value; it is passed to the manager screen as an extra.
     */
    private static String seeHistoryMsg;
    private List<String> admins;
    private TextView bt_quit_chat;
    /**
     * Created only after the first member fetch completes, which is why every later refresh checks
     * it for null before calling notifyDataSetChanged.
     */
    private ListMemberAdapter listMemberAdapter;
    private ImageView iv_icon_edit;
    private TextView tv_group_title;
    private GridView gridView;
    /**
     * Exactly what the member grid shows: at most five or six member ids, followed by the
     * ADD_MEMBER and DELETE_MEMBER marker strings when the user may use them.
     */
    private List<String> groupData = new ArrayList();

    /**
     * Marker entries stored in groupData beside real member ids; ListMemberAdapter and itemClick
     * recognise them with equals to draw and handle the add and delete tiles.
     */
    private String ADD_MEMBER = "add";
    private String DELETE_MEMBER = "delete";

    /**
     * Keyed by the bare base user id without the "|ryudid" suffix. ListMemberAdapter strips the
     * suffix from grid entries before looking a member up here.
     */
    private Map<String, com.zalmevel.platform.bean.UserInfo> userInfoMap = new HashMap<String, com.zalmevel.platform.bean.UserInfo>();
    /**
     * Member names in the order they were resolved. The delete branches remove entries by name,
     * and both member screens receive this list as an extra.
     */
    private List<String> memberNameList = new ArrayList<String>();
    /**
     * Tile tags for the info grids: the same string drives GroupInfoAdapter's icon and label and
     * clickGroupSetItem's target screen.
     */
    private String group_notice = "group_notice";
    private String group_picture = "group_picture";
    private String group_file = "group_file";
    private String group_url = "group_url";
    private String group_search = "group_search";
    /**
     * These rows exist only in the discussion layout, so updateAddAndShareView null-checks them
     * before changing their visibility.
     */
    private View rl_group_qrcode;
    private View rl_group_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setStatusBarColorBg(getResources().getColor(R.color.white));

        // With no extra present, 0 is passed to setValue.
        type = Conversation.ConversationType.setValue(intent.getIntExtra("conversationType", 0));
        targetId = intent.getStringExtra("targetId");
        title = intent.getStringExtra("title");
        context = this;

        // The layout must be set before initView, because initView finds its views in it. initView
        // must also run before initData, because the fetch callback in initData uses the gridView
        // that initView stores.
        if (type == Conversation.ConversationType.DISCUSSION) {
            setContentView(R.layout.discussion_setting_layout);
        } else {
            setContentView(R.layout.private_setting_layout);
        }

        initView();
        initData();

    }

    /**
     * Only the creator sees the manager entry. The creator or an admin gets the edit icon, a
     * clickable group avatar and no quit button; every other member sees the quit button.
     */
    private void initCreatorViews() {
        if (MessageUtils.isCurrentUser(creatorId)) {
            tv_group_manager.setVisibility(View.VISIBLE);
        } else {
            tv_group_manager.setVisibility(View.GONE);
        }

        if (MessageUtils.isCurrentUser(creatorId) || (MessageUtils.isManagerUser(admins))) {
            iv_icon_edit.setVisibility(View.VISIBLE);
            discussion_iv.setOnClickListener(this);
            bt_quit_chat.setVisibility(View.GONE);
        } else {
            iv_icon_edit.setVisibility(View.GONE);
            bt_quit_chat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds groupData from memberIdList. For example, a creator or admin with 8 members gets
     * the first 5 ids plus add and delete (7 tiles), an ordinary member with 8 gets the first 6
     * ids, and with 3 members either gets all 3. updateAddAndShareView may then append the add
     * tile for ordinary members.
     */
    private void updateDiscussionMemberViews() {
        // The count label is the list size, a space, then the localized word, for example "8 "
        // followed by the text for "person".
        tv_discussion_total.setText(memberIdList.size() + " " + LanguageUtil.getText(this, "person"));

        initCreatorViews();
        groupData.clear();
        if ((MessageUtils.isCurrentUser(creatorId) || (MessageUtils.isManagerUser(admins)))) {
            if (memberIdList.size() > 5) {
                groupData.add(memberIdList.get(0));
                groupData.add(memberIdList.get(1));
                groupData.add(memberIdList.get(2));
                groupData.add(memberIdList.get(3));
                groupData.add(memberIdList.get(4));
            } else {
                groupData.addAll(memberIdList);
            }
            groupData.add(ADD_MEMBER);
            groupData.add(DELETE_MEMBER);
        } else {
            if (memberIdList.size() > 6) {
                groupData.add(memberIdList.get(0));
                groupData.add(memberIdList.get(1));
                groupData.add(memberIdList.get(2));
                groupData.add(memberIdList.get(3));
                groupData.add(memberIdList.get(4));
                groupData.add(memberIdList.get(5));

            } else {
                groupData.addAll(memberIdList);
            }
        }

        updateAddAndShareView();
    }

    /**
     * Only discussions load anything here; the private layout is filled entirely in initView. The
     * progress bar stays visible until the callback runs and is also hidden when the result is
     * null or the request fails.
     */
    private void initData() {
        if (type == Conversation.ConversationType.DISCUSSION) {
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setVisibility(View.VISIBLE);
            tv_discussion_total = (TextView) findViewById(R.id.tv_discussion_total);
            tv_group_manager = (TextView) findViewById(R.id.tv_group_manager);
            tv_group_manager.setText(LanguageUtil.getText(ConversationSetActivity.this, "discussion_manager"));
            tv_group_manager.setVisibility(View.GONE);
            tv_group_manager.setOnClickListener(this);
            iv_icon_edit = (ImageView) findViewById(R.id.iv_icon_edit);
            CommonMessageRequest.getDiscussRequest(targetId, true, new CommonRequestCallback<Discussion, Integer>() {
                @Override
                public void onSuccess(final Discussion result) {

                    if (result == null) {
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    discussion = result;
                    // The Callable produces the JSON array that the Callback consumes. creatorId,
                    // memberIdList and admins are assigned inside the Callable, so they are set
                    // before the Callback reads them.
                    EMobileTask.doAsync(ConversationSetActivity.this, null, null, new Callable<JSONArray>() {
                        @Override
                        public JSONArray call() throws Exception {
                            creatorId = result.getCreatorId();
                            memberIdList = result.getMemberIdList();
                            admins = result.getAdmins();
                            // The returned array is read below as objects with "user_name",
                            // "userId" and "user_avatar" fields, one per resolved member.
                            return ActivityUtil.getUserDataIfNoLocalByServer(ConversationSetActivity.this, memberIdList);
                        }
                    }, new Callback<JSONArray>() {
                        @Override
                        public void onCallback(final JSONArray jsonArray) {

                            progressBar.setVisibility(View.GONE);
                            seeHistoryMsg = result.getSeeHistoryMsg();
                            // Each readable entry becomes a UserInfo in userInfoMap and a name in
                            // memberNameList. An entry that throws is logged and skipped, so
                            // memberNameList can end up shorter than memberIdList.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String user_name = ActivityUtil.getDataFromJson(jsonObject, "user_name");
                                    String userId = ActivityUtil.getDataFromJson(jsonObject, "userId");
                                    String user_avatar = ActivityUtil.getDataFromJson(jsonObject, "user_avatar");
                                    com.zalmevel.platform.bean.UserInfo newInfo = new com.zalmevel.platform.bean.UserInfo();
                                    newInfo.setAvatar(user_avatar);
                                    newInfo.setUsername(user_name);
                                    newInfo.setBaseUserId(userId);
                                    userInfoMap.put(userId, newInfo);
                                    memberNameList.add(user_name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // groupData is filled before the adapter is created and attached, so
                            // the grid's first layout already sees the trimmed list with its
                            // marker tiles.
                            updateDiscussionMemberViews();
                            listMemberAdapter = new ListMemberAdapter();
                            gridView.setAdapter(listMemberAdapter);
                        }
                    });

                }

                @Override
                public void onFail(Integer errorCode) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sizes the grid from its first two items only: it adds their measured heights and twice the
     * vertical spacing. For example, two 60px items with 10px spacing give 60 + 60 + 20 = 140px.
     * The adapter must supply at least two items; the private info grid, the only caller, has
     * four.
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int totalCount = 2;

        // 只按前两项计算高度
        for (int i = 0; i < totalCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A zero measure spec is UNSPECIFIED, so each item reports its natural height, not a
            // height fitted to the grid.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getVerticalSpacing() * totalCount);
        // The cast requires the grid's parent to supply margin-capable layout params; the margins
        // are raw pixel values, not dp.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) params;
        param.setMargins(15, 15, 15, 15);
        listView.setLayoutParams(params);
    }

    private void initView() {

        // The watermark is applied only when both the app config and its watermark data exist;
        // otherwise the layout is left as inflated.
        WaterLinelayout waterLinregion = (WaterLinelayout) findViewById(R.id.scroll_linear_layout);

        if(null != WeaverApplication.config && null != WeaverApplication.config.watermarkData){
        	waterLinregion.isWaterOnTop(true);
            waterLinregion.setWarterMart(WeaverApplication.config.watermarkData, 
            		WeaverApplication.config.watermarkData.enable_msg_prop);
        }
        
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(LanguageUtil.getText(ConversationSetActivity.this, "chat_setting"));
        
        // The bubble colour row exists in both layouts; its click opens the colour picker under
        // request 100, and onResume repaints show_rect from the stored result.
        RelativeLayout colorLayout = (RelativeLayout)findViewById(R.id.color_picker_layout);
        show_rect = (ConnerDrawImageView) findViewById(R.id.show_rect);
        colorLayout.setOnClickListener(this);
        
        if (type == Conversation.ConversationType.DISCUSSION) {
            discussion_iv = (AsyncImageView) findViewById(R.id.backdrop);
            tv_group_title = (TextView) findViewById(R.id.tv_group_title);
            tv_group_title.setText(title);

            final TextView tv_tag = (TextView) findViewById(R.id.tv_company);
            showConversationTagData(tv_tag);

            TextView link_tv = (TextView) findViewById(R.id.tv_name);
            link_tv.setText(LanguageUtil.getText(ConversationSetActivity.this, "link"));

            TextView search_tv = (TextView) findViewById(R.id.tv_name1);
            search_tv.setText(LanguageUtil.getText(ConversationSetActivity.this, "search"));

            TextView member = (TextView) findViewById(R.id.tv_member);
            member.setText(LanguageUtil.getText(ConversationSetActivity.this, "groups_member"));

            TextView title_tip = (TextView) findViewById(R.id.tv_name_tip);
            title_tip.setText(LanguageUtil.getText(ConversationSetActivity.this, "discussion_name"));
            
            TextView colorTipText = (TextView) findViewById(R.id.color_picker_text);
            colorTipText.setText(LanguageUtil.getText(ConversationSetActivity.this, "bubble_color_setting"));
            
            // When isOpenfireModule is set, the group avatar comes from a cached list of maps
            // stored as "discussion_icon". The first map with a non-empty value for targetId
            // supplies a media id, which is appended to the service URL's
            // "/api/media/get?media_id=". No match, an empty or missing cache, or a read exception
            // all fall back to the default group portrait.
            if (Constants.isOpenfireModule) {
                try {
                    String currentDiscussionIconId = null;
                    List readObject = (List) ObjectToFile.readObject("discussion_icon");

                    if (readObject != null && readObject.size() > 0) {

                        for (int i = 0; i < readObject.size(); i++) {
                            Map map = (Map) readObject.get(i);
                            if (StringUtil.isNotEmpty((String) map.get(targetId))) {
                                currentDiscussionIconId = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + (String) map.get(targetId);
                                break;
                            }
                        }

                        if (StringUtil.isEmpty(currentDiscussionIconId)) {
                            discussion_iv.setAvatar(null, R.drawable.rc_default_group_portrait);
                        } else {
                            discussion_iv.setAvatar(currentDiscussionIconId, R.drawable.rc_default_group_portrait);
                        }

                    } else {
                        discussion_iv.setAvatar(null, R.drawable.rc_default_group_portrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    discussion_iv.setAvatar(null, R.drawable.rc_default_group_portrait);
                }
    
            } else {
                discussion_iv.setAvatar(null, R.drawable.rc_default_group_portrait);
            }

            bt_quit_chat = (TextView) findViewById(R.id.bt_quit_chat);
            bt_quit_chat.setText(LanguageUtil.getText(ConversationSetActivity.this, "quite_discussion"));
            bt_quit_chat.setOnClickListener(this);

            // The discussion info grid holds notice, picture and file; link and search have their
            // own rows below, which call the same clickGroupSetItem.
            final GridView groupInfoView = (GridView) findViewById(R.id.group_info);
            final List<String> infodata = new ArrayList<String>();
            infodata.add(group_notice);
            infodata.add(group_picture);
            infodata.add(group_file);
            GroupInfoAdapter adapter = new GroupInfoAdapter(infodata);
            groupInfoView.setAdapter(adapter);

            // The clicked position indexes the same infodata list the adapter renders, so the tile
            // order and the click targets stay aligned.
            groupInfoView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String click_tag = infodata.get(i);
                    clickGroupSetItem(click_tag);
                }
            });

            View ll_url = findViewById(R.id.ll_url);
            ll_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickGroupSetItem(group_url);
                }
            });

            View ll_search = findViewById(R.id.ll_search);
            ll_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickGroupSetItem(group_search);
                }
            });


            findViewById(R.id.ll_discussion).setOnClickListener(this);

            tv_dis_title = (TextView) findViewById(R.id.tv_dis_title);
            tv_dis_title.setText(title);
            findViewById(R.id.rl_dis_title).setOnClickListener(this);

            findViewById(R.id.rl_members).setOnClickListener(this);
            gridView = (GridView) findViewById(R.id.gr_member);

            RelativeLayout group_tag_layout = (RelativeLayout) findViewById(R.id.rl_group_tip);
            View iv_after_flag_line = findViewById(R.id.iv_after_flag_line);// 在标签下面的一根线
            // Tag support is switched by Constants.group_tag; when it is off, the row and its
            // divider are hidden and no flag request is made.
            if (Constants.group_tag) {
                
                group_tag_layout.setVisibility(View.VISIBLE);// 标签开关，true为使用标签，false为不使用
                iv_after_flag_line.setVisibility(View.VISIBLE);
                
                TextView text_group_tip = (TextView) findViewById(R.id.tv_1);
                text_group_tip.setText(LanguageUtil.getText(ConversationSetActivity.this, "set_group_flag"));// 标签文字
                group_tag_layout.setOnClickListener(this);
                show_flag = (TextView) findViewById(R.id.show_flag);
                // Turns "tagValues" into a comma list. For example, ["red","blue"] loses its
                // brackets, is split on commas, and has its quotes stripped, giving ",red,blue";
                // replaceFirst then removes the leading comma, giving "red,blue". Pieces are
                // tested for emptiness before the quotes are stripped. On failure the label keeps
                // its layout text.
                XmppClient.getInstance().getDiscussionFlag(targetId, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String s, Object o) {
                        String resultString = MessageUtils.getDataFromJson((JSONObject) o, "tagValues");
                        if (StringUtil.isNotEmpty(resultString)) {
                            StringBuilder stringBuilder = new StringBuilder();
                            String[] strings = resultString.replace("[", "").replace("]", "").split(",");
                            for (int i = 0; i < strings.length; i++) {

                                String tagname = strings[i];

                                if (StringUtil.isNotEmpty(tagname)) {
                                    stringBuilder.append("," + tagname.replaceAll("\"", ""));
                                }
                            }

                            resultString = stringBuilder.toString().replaceFirst(",", "");
                            show_flag.setText(resultString);
                        }

                    }

                    @Override
                    public void onFailed(String s, Object o) {
                    }
                });
            } else {
                group_tag_layout.setVisibility(View.GONE);// 标签开关，true为使用标签，false为不使用
                iv_after_flag_line.setVisibility(View.GONE);
            }

            // Both share rows get listeners here; whether they are visible is decided later by
            // updateAddAndShareView from the discussion's settings and the user's role.
            rl_group_qrcode = findViewById(R.id.rl_group_qrcode);
            rl_group_qrcode.setOnClickListener(this);

            TextView tev_group_code = (TextView) findViewById(R.id.tev_group_code);
            tev_group_code.setText(LanguageUtil.getText(ConversationSetActivity.this, "group_qr_code"));

            rl_group_share = findViewById(R.id.rl_group_share);
            rl_group_share.setOnClickListener(this);

            TextView tev_group_share = (TextView) findViewById(R.id.tev_group_share);
            tev_group_share.setText(LanguageUtil.getText(ConversationSetActivity.this, "doc_share_text"));

        } else {
            // In the private layout, "shouldHideTop" hides the profile header, info grid,
            // add-member row, colour row and clear-history row with their dividers; otherwise all
            // of them are shown.
            boolean shouldHideTop = getIntent().getBooleanExtra("shouldHideTop", false);
            
            TextView tv_private_add = (TextView) findViewById(R.id.tv_private_add);
            tv_private_add.setText(LanguageUtil.getText(ConversationSetActivity.this, "add_new_member"));

            TextView color_text = (TextView) findViewById(R.id.color_picker_text);
            color_text.setText(LanguageUtil.getText(ConversationSetActivity.this, "bubble_color_setting"));
            if (shouldHideTop){
            	findViewById(R.id.ll_private_content).setVisibility(View.GONE);
                findViewById(R.id.ll_group_info).setVisibility(View.GONE);
                findViewById(R.id.iv_index1).setVisibility(View.GONE);
                tv_private_add.setVisibility(View.GONE);
                findViewById(R.id.iv_index2).setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                findViewById(R.id.de_fr_clear).setVisibility(View.GONE);
                findViewById(R.id.iv_end_line).setVisibility(View.GONE);
                findViewById(R.id.iv_before_clear_line).setVisibility(View.GONE);
            }else{
            	findViewById(R.id.de_fr_clear).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_end_line).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_before_clear_line).setVisibility(View.VISIBLE);
            	colorLayout.setVisibility(View.VISIBLE);
	        	findViewById(R.id.ll_private_content).setVisibility(View.VISIBLE);
	            findViewById(R.id.ll_group_info).setVisibility(View.VISIBLE);
	            findViewById(R.id.iv_index1).setVisibility(View.VISIBLE);
	            tv_private_add.setVisibility(View.VISIBLE);
	            findViewById(R.id.iv_index2).setVisibility(View.VISIBLE);
	
	            TextView jobtv = (TextView) findViewById(R.id.tv_job);
	            boolean isCurrentUser = false;
	            try {
	                SharedPreferences sp = RongContext.getInstance().sharedPreferences;
	                String ryudid = sp.getString("ryudid", "");
	                // Strips "|" + ryudid from targetId and compares the result with the
	                // configured contact user id. Any exception, such as a missing config, is
	                // logged and leaves isCurrentUser false.
	                isCurrentUser = targetId.replace("|" + ryudid, "").equals(WeaverApplication.config.contacts.userId);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	
	            // For ids starting "a_" or "s_", and for a chat with oneself, neither the
	            // add-member row nor the job label is offered. All other peers get the add handler
	            // and an asynchronous position lookup.
	            if (targetId.startsWith("a_") || targetId.startsWith("s_") || isCurrentUser) {
	                tv_private_add.setVisibility(View.GONE);
	                jobtv.setVisibility(View.GONE);
	            } else {
	                tv_private_add.setVisibility(View.VISIBLE);
	                tv_private_add.setOnClickListener(this);
	                
	                // The label starts hidden, and showConversationTagData makes it visible only
	                // if a non-empty position comes back.
	                jobtv.setVisibility(View.GONE);
	                showConversationTagData(jobtv);
	            }
	
	            View privateContent = findViewById(R.id.ll_private_content);
	            privateContent.setOnClickListener(this);
	            
	            TextView tv_name = (TextView) findViewById(R.id.tv_name);
	            tv_name.setText(title);
	
	            RoundText head_text = (RoundText) findViewById(R.id.head_text);
	            AsyncImageView userinfo_icon = (AsyncImageView) findViewById(R.id.userinfo_icon);
	
	            // A portrait URI that is non-empty and not the literal "default_show_name" shows
	            // as an image. Otherwise a round text badge shows the stored default name and
	            // colour, or the last two characters of the title; for example, "Alexander" gives
	            // "er", and titles of two characters or fewer are shown whole.
	            try {
	                UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
	                if (userinfo != null) {
	                    Uri uri = userinfo.getPortraitUri();
	                    if (uri != null && StringUtil.isNotEmpty(uri.toString()) && !"default_show_name".equals(uri.toString())) {
	                        userinfo_icon.setVisibility(View.VISIBLE);
	                        head_text.setVisibility(View.GONE);
	                        userinfo_icon.setAvatar(uri.toString(), R.drawable.rc_default_portrait);
	                    } else {
	                        userinfo_icon.setVisibility(View.GONE);
	                        head_text.setVisibility(View.VISIBLE);
	                        if (StringUtil.isNotEmpty(userinfo.default_show_name)) {
	                            head_text.setText(userinfo.default_show_name);
	                            head_text.setBackgroundColor(userinfo.default_show_color);
	                        } else {
	                            if (StringUtil.isNotEmpty(title) && title.length() > 2) {
	                                head_text.setText(title.substring(title.length() - 2, title.length()));
	                            } else {
	                                head_text.setText(title);
	                            }
	
	                        }
	
	                    }
	                } else {
	                    userinfo_icon.setVisibility(View.GONE);
	                    head_text.setVisibility(View.VISIBLE);
	                    if (StringUtil.isNotEmpty(title) && title.length() > 2) {
	                        head_text.setText(title.substring(title.length() - 2, title.length()));
	                    } else {
	                        head_text.setText(title);
	                    }
	
	                }
	
	                // The private info grid lists picture, file, link and search. It sits inside
	                // the same try block as the avatar setup, so an exception there also skips the
	                // grid set-up, and the catch restores only the text badge.
	                final GridView gridView = (GridView) findViewById(R.id.group_info);
	                final List<String> infodata = new ArrayList<String>();
	                infodata.add(group_picture);
	                infodata.add(group_file);
	                infodata.add(group_url);
	                infodata.add(group_search);
	                GroupInfoAdapter adapter = new GroupInfoAdapter(infodata);
	                gridView.setAdapter(adapter);
	
	                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	                    @Override
	                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	                        String click_tag = infodata.get(i);
	                        clickGroupSetItem(click_tag);
	                    }
	                });
	
	                // Must run after setAdapter, because the height is measured from the adapter's
	                // first two views.
	                setListViewHeightBasedOnChildren(gridView);
	            } catch (Exception e) {
	                e.printStackTrace();
	                userinfo_icon.setVisibility(View.GONE);
	                head_text.setVisibility(View.VISIBLE);
	                if (StringUtil.isNotEmpty(title) && title.length() > 2) {
	                    head_text.setText(title.substring(title.length() - 2, title.length()));
	                } else {
	                    head_text.setText(title);
	                }
	            }
            }
        }

    }

    /**
     * Maps a tile tag to its screen. Picture and file pass the type as "type", search passes it as
     * "type_value" along with the title, and notice passes only targetId. An unknown tag does
     * nothing.
     */
    private void clickGroupSetItem(String click_tag) {

        if (click_tag.equals(group_notice)) {
            Intent intent = new Intent(ConversationSetActivity.this, ConversationNoticeListActivty.class);
            intent.putExtra("targetId", targetId);
            startActivity(intent);
        } else if (click_tag.equals(group_picture)) {
            Intent intent = new Intent(ConversationSetActivity.this, ConversationSetPictureActivity.class);
            intent.putExtra("targetId", targetId);
            intent.putExtra("type", type.getValue());
            startActivity(intent);

        } else if (click_tag.equals(group_file)) {
            Intent intent = new Intent(ConversationSetActivity.this, ConversationSetFileActivity.class);
            intent.putExtra("targetId", targetId);
            intent.putExtra("type", type.getValue());
            startActivity(intent);
        } else if (click_tag.equals(group_url)) {
            LinkShareActivity.startActivity(ConversationSetActivity.this, targetId, type);
        } else if (click_tag.equals(group_search)) {
            Intent intent = new Intent(ConversationSetActivity.this, ConversationSetSearchActivity.class);
            intent.putExtra("targetId", targetId);
            intent.putExtra("type_value", type.getValue());
            intent.putExtra("con_title",title);
            startActivity(intent);
        }

    }

    /**
     * Chooses the label text in the background. A private chat fetches the peer's position in
     * their main tenant. A discussion uses the main company name from the cached "company_list",
     * fetching and caching the tenant list first when that cache is empty. The callback shows the
     * label only for a non-empty result.
     */
    private void showConversationTagData(final TextView tv_tag) {
        EMobileTask.doAsync(this, null, null, new Callable<String>() {
            @Override
            public String call() throws Exception {
                String companyName = null;
                if (type == Conversation.ConversationType.PRIVATE) {
                    // The base user id is the text before the first "|" in targetId, used as the
                    // "id" query parameter.
                    int indexOf = targetId.indexOf("|");
                    String baseUserId = targetId.substring(0, indexOf);
                    String mainDataUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id="+baseUserId;
                    JSONObject andGetJson = OkHttpHelper.getInstance(ConversationSetActivity.this).getAndGetJson(mainDataUrl);

                    // Only errcode "0" is accepted, and only the user entry whose tenant_id equals
                    // main_tenant_id returns a position. If nothing matches, execution reaches the
                    // final return with companyName still null, so the label is hidden.
                    if ("0".equals(ActivityUtil.getDataFromJson(andGetJson, "errcode"))) {
                        JSONArray userArray = ActivityUtil.getArrDataFromJson(andGetJson, "userlist");
                        String main_tenant_id = ActivityUtil.getDataFromJson(andGetJson, "main_tenant_id");
                        for (int i = 0; i < userArray.length(); i++) {
                            JSONObject data = userArray.getJSONObject(i);
                            String tenant_id = ActivityUtil.getDataFromJson(data, "tenant_id");
                            if (main_tenant_id.equals(tenant_id)) {
                                String position = ActivityUtil.getDataFromJson(data, "position");
                                return position;
                            }
                        }
                    }
                } else {
                    List<Tenantlist> datas = null;
                    try {
                        Object obj_tenant = weaver.fw.com.util.ObjectToFile.readObject(ConversationSetActivity.this, "company_list", "");
                        datas = (List<Tenantlist>) obj_tenant;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On a cache miss, each tenant in "tenantlist" becomes a Tenantlist with its
                    // name, corp id and logo media id, or the "default" logo when that id is
                    // empty. The entry whose id equals main_tenant_id is flagged as main and
                    // supplies companyName. The list is then written back so later calls take the
                    // cached branch.
                    if (datas == null || datas.isEmpty()) {

                        try {
                            String currentServiceUrl = RongContext.getInstance().getCurrentServiceUrl();
                            String tenantUrl = currentServiceUrl + "/api/tenant/joinlist";
                            JSONObject andGetJson = OkHttpHelper.getInstance(ConversationSetActivity.this).
                                    getAndGetJson(tenantUrl);

                            if ("0".equals(ActivityUtil.getDataFromJson(andGetJson, "errcode"))) {
                                JSONArray arr = ActivityUtil.getArrDataFromJson(andGetJson, "tenantlist");
                                String main_tenant_id = ActivityUtil.getDataFromJson(andGetJson, "main_tenant_id");
                                datas = new ArrayList<Tenantlist>();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject data = arr.getJSONObject(i);
                                    String corpid = ActivityUtil.getDataFromJson(data, "corpid");
                                    Tenantlist tenant = new Tenantlist();
                                    tenant.setTenantName(ActivityUtil.getDataFromJson(data, "tenant_name"));
                                    tenant.setCorpId(corpid);
                                    JSONObject logoData = ActivityUtil.getJSONFromJson(data, "logo");
                                    tenant.logo = ActivityUtil.getDataFromJson(logoData, "media_id");
                                    if (StringUtil.isEmpty(tenant.logo)) {
                                        tenant.defaultLogo = ActivityUtil.getDataFromJson(logoData, "default");
                                    }

                                    tenant.isMainCompany = main_tenant_id.equals(ActivityUtil.getDataFromJson(data, "id"));
                                    if (tenant.isMainCompany) {
                                        companyName = ActivityUtil.getDataFromJson(data, "tenant_name");
                                    }
                                    datas.add(tenant);
                                }

                                try {
                                    weaver.fw.com.util.ObjectToFile.writeObject(ConversationSetActivity.this, datas, "company_list", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // 说明之前从网络请求过  下边取的是主公司
                        for (Tenantlist tenant : datas) {
                            // With a cached list, the first tenant flagged as main supplies the
                            // name; if none is flagged, the name stays null and the label is
                            // hidden.
                            if (tenant.isMainCompany) {
                                companyName = tenant.getTenantName();
                                break;
                            }
                        }
                    }

                }
                return companyName;
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String companyName) {
                if (StringUtil.isNotEmpty(companyName)) {
                    tv_tag.setVisibility(View.VISIBLE);
                    tv_tag.setText(companyName);
                } else {
                    tv_tag.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Each request code used here (102 flags, 10086 member picker, 1 title, 108 manager, 103
     * member list, 100 colour) selects a matching branch in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_group_tip) {
            Intent intent = new Intent(ConversationSetActivity.this, DiscussionFlagActivity.class);
            intent.putExtra("targetId", targetId);
            startActivityForResult(intent, 102);
        } else if (v.getId() == R.id.toolbar) {
            finish();
        } else if (v.getId() == R.id.tv_private_add) {
            // Creating a group from a private chat is gated by Constants.create_group; without it,
            // only a toast is shown.
            if (!Constants.create_group) {
                Toast.makeText(this, LanguageUtil.getText(ConversationSetActivity.this, "no_group_perssion"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The shared HrmManager selection carries data to and from SelectHrmActivity. It is
            // cleared, the current user is added, and the peer is added as a forbidCancle node;
            // the 10086 branch later reads the same manager back.
            HrmManager.getManager().clear();
            MessageUtils.addCurrentUser2HrmManager();
            PersonNode node = new PersonNode();
            SharedPreferences preference = RongContext.getInstance().sharedPreferences;
            String ryudid = preference.getString("ryudid", "");
            String id = targetId.replace("|" + ryudid, "");
            UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(targetId);

            if (userinfo != null) {
                String show_name = userinfo.getName();
                Uri uri = userinfo.getPortraitUri();
                if (uri != null) {
                    // The peer's media id is recovered from the "media_id" query parameter of
                    // their cached portrait URI, so the picker can draw the same avatar.
                    node.media_id = ActivityUtil.getRequestParameter(uri.toString(), "media_id");
                }

                node.baseUserName = show_name;
                node.userName = show_name;
                node.name = node.userName;
            }
            node.id = id;
            node.userId = id;
            node.forbidCancle = true;// 设置该节点(禁选和背景色)
            HrmManager.getManager().add(node.id, node);

            Intent intent = new Intent(ConversationSetActivity.this, SelectHrmActivity.class);
            intent.putExtra("selectedType", "1");
            intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
            startActivityForResult(intent, 10086);
        } else if (v.getId() == R.id.ll_private_content) {
            WeaverUtil.openPersonCard(this, RongContext.getInstance().getCurrentServiceUrl(),targetId,null);
        } else if (v.getId() == R.id.bt_quit_chat) {
            isQuitDiscussionDialog();
        } else if (v.getId() == R.id.rl_dis_title) {
            // Tapping the title row opens the rename screen only for the creator or an admin; for
            // anyone else the tap is silently ignored.
            if (MessageUtils.isCurrentUser(creatorId) || (MessageUtils.isManagerUser(admins))) {
                Intent intent = new Intent(ConversationSetActivity.this, DiscussionTitleActivity.class);
                intent.putExtra("discussion_title", tv_dis_title.getText().toString());
                intent.putExtra("targetId", targetId);
                startActivityForResult(intent, 1);
            }
        } else if (v.getId() == R.id.tv_group_manager) {
            Intent intent = new Intent(ConversationSetActivity.this, DiscussionManagerActivity.class);
            intent.putExtra("targetId", targetId);
            intent.putExtra("seeHistoryMsg", seeHistoryMsg);
            startActivityForResult(intent, 108);
        } else if (v.getId() == R.id.rl_members || v.getId() == R.id.ll_discussion) {
            Intent intent = new Intent(ConversationSetActivity.this, ShowDiscussionMemberActivity.class);
            intent.putExtra("targetId", targetId);
            intent.putExtra("isfromdelete", false);
            // The member screen receives the current id, name and admin lists, so it reflects any
            // additions or removals already applied here.
            intent.putStringArrayListExtra("memberIdList", (ArrayList<String>) memberIdList);
            intent.putStringArrayListExtra("memberNameList", (ArrayList<String>) memberNameList);
            intent.putExtra("creatorId", creatorId);
            intent.putStringArrayListExtra("admins", (ArrayList<String>) admins);
            startActivityForResult(intent, 103);
        } else if (v.getId() == R.id.backdrop) {
            // The avatar listener is attached only for the creator or an admin, and this
            // visibility check keeps the photo sheet limited to those whose edit icon is showing.
            if (iv_icon_edit != null && iv_icon_edit.getVisibility() == View.VISIBLE) {
                createUpdateIconDialog();
            }
        } else if (v.getId() == R.id.color_picker_layout){
            startActivityForResult(new Intent(this, ColorPickActivity.class), 100);
        } else if(v.getId() == R.id.rl_group_qrcode){
            GroupQrCodeActivity.startActivity(ConversationSetActivity.this, targetId, title);
        } else if (v.getId() == R.id.rl_group_share){
            groupShare();
        }
    }

    /**
     * Fetches QR share data for the group. "share_info" arrives as a JSON string nested in the
     * response and is parsed again. Its "content" becomes the share message text, the whole string
     * becomes the message extra, and the resend screen forwards it. A missing "share_info" parses
     * as "" and throws, which is caught and logged.
     */
    private void groupShare(){
        if (TextUtils.isEmpty(targetId)){
            return;
        }
        CommonRequest.GroupQrCodeRequest(context, targetId, new CommonRequestCallback<JSONObject, Exception>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String share_info_str = jsonObject.optString("share_info", "");
                    JSONObject share_info = new JSONObject(share_info_str);
                    CustomShareMessage shareMessage = new CustomShareMessage();
                    shareMessage.setContent(share_info.optString("content", ""));
                    shareMessage.setExtra(share_info_str);
                    ResendListActivity.startActivity(context, shareMessage, LanguageUtil.getText(context, "doc_share_text"));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(Exception e) {
                if (null != e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-reads the discussion from the shared cache; with no cached entry, nothing changes.
     * Otherwise both share rows are hidden and then shown again only when group_share is on, QR
     * joining is allowed, and the user is the creator or an admin or ordinary members may add
     * people.
     */
    private void updateAddAndShareView(){
        discussion = RongContext.getInstance().getCacheDiscussInfo().get(targetId);
        if (null != discussion){
            if (null != rl_group_qrcode){
                rl_group_qrcode.setVisibility(View.GONE);
            }

            if (null != rl_group_share){
                rl_group_share.setVisibility(View.GONE);
            }

            if (Constants.group_share && discussion.isDRCodeAddGroupUser()){
                if (MessageUtils.isCurrentUser(creatorId) || (MessageUtils.isManagerUser(admins))){
                    if (null != rl_group_qrcode){
                        rl_group_qrcode.setVisibility(View.VISIBLE);
                    }

                    if (null != rl_group_share){
                        rl_group_share.setVisibility(View.VISIBLE);
                    }
                } else if (discussion.isCommonMembersAddGroupUser()){
                    if (null != rl_group_qrcode){
                        rl_group_qrcode.setVisibility(View.VISIBLE);
                    }

                    if (null != rl_group_share){
                        rl_group_share.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Ordinary members get an add tile only when the discussion allows them to add people.
            // The contains check keeps repeated calls, such as one from every onResume, from
            // adding a second tile.
            if (!(MessageUtils.isCurrentUser(creatorId) || (MessageUtils.isManagerUser(admins)))
                    && discussion.isCommonMembersAddGroupUser() && !groupData.contains(ADD_MEMBER)){
                groupData.add(ADD_MEMBER);
            }
        }
    }

    /**
     * On confirmation the discussion is left through the IM client. On success a toast is shown
     * through the application context, result 112 is returned to the caller, and the screen
     * finishes; errors leave the screen as it is.
     */
    private void isQuitDiscussionDialog() {
        AlertDialog dialog = new AlertDialog(ConversationSetActivity.this).builder();
        dialog.setMsg(LanguageUtil.getText(ConversationSetActivity.this, "quit_group_tip"));
        dialog.setCancelable(true);
        dialog.setNegativeButton(LanguageUtil.getText(ConversationSetActivity.this, "cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setPositiveButton(LanguageUtil.getText(ConversationSetActivity.this, "sure"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RongIM.getInstance().quitDiscussion(targetId, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        ActivityUtil.DisplayToast(WeaverApplication.application,
                                LanguageUtil.getText(ConversationSetActivity.this, "quit_success"));
                        setResult(112);
                        finish();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
    
                    }
                });
            }
        });
        dialog.show();

    }

    /**
     * Sheet item ids 1 and 2 arrive as the position in onClickItem. The album opens a single-image
     * gallery whose result returns under 188. The camera goes through CameraTool, and the 105
     * branch of onActivityResult hands that result back to CameraTool.
     */
    private void createUpdateIconDialog() {
        IosDialog iosdialog = new IosDialog(this).builder();

        SheetItem albumItem = new SheetItem(LanguageUtil.getText(ConversationSetActivity.this, "album"), "", 1);
        SheetItem cameraItem = new SheetItem(LanguageUtil.getText(ConversationSetActivity.this, "camera_capture_btn"), "", 2);
        List<SheetItem> items = new ArrayList<SheetItem>();
        items.add(albumItem);
        items.add(cameraItem);
        iosdialog.setSheetItems(items, new OnSheetMyItemClickListner() {
            @Override
            public void onClickItem(int position) {
                switch (position) {
                    case 1:
                        // If TopMenuManager throws, the gallery's status bar colour stays 0.
                        int backGroundColor = 0;
                        try{
                            backGroundColor = TopMenuManager.getManager().getBackGroundColor();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        boolean no_screenshot = false;
                        try{
                        	// Screenshots are blocked in the gallery only when the config sets
                        	// and_no_screenshot.
                        	if(null != WeaverApplication.config && WeaverApplication.config.and_no_screenshot){
                        		no_screenshot = true;
                        	}
                        	PictureSelector.create(ConversationSetActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(1)// 单选
                            .NoSrceenShot(no_screenshot) //是否禁止截屏和截屏后的留白
                            .setStatusBarColorPrimaryDark(backGroundColor)
                            .forResult(188);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        PatternLockUtils.setThirdChangeSymb();
                        boolean hasCameraPermission = ActivityUtil.hasPermission(ConversationSetActivity.this, "android.permission.CAMERA",
                                LanguageUtil.getText(ConversationSetActivity.this, "no_cammer_permission"));
                        // Without camera permission, the sheet action ends here; the permission
                        // helper receives the localized message to show.
                        if (!hasCameraPermission) {
                            return;
                        }
                        CameraTool tool = CameraTool.getInstance(ConversationSetActivity.this);
                        tool.setUseTimeName(true);
                        tool.takePicture();
                        break;
                    default:
                        break;
                }
            }
        });

        iosdialog.show();
    }

    /**
     * Validates the rename: an empty value and a trimmed value equal to the current title each
     * show a toast and send nothing. Any other value is sent trimmed to the IM client, and the
     * views are updated only after the server call succeeds.
     */
    private void createEditDialog() {
        final AlertEditeDialog dialog = new AlertEditeDialog(this).builder();
        dialog.setCancelable(true);
        dialog.setTitle(LanguageUtil.getText(ConversationSetActivity.this, "change_discussion_title"));
        dialog.setEditMsg(title);
        dialog.setNegativeButton(LanguageUtil.getText(ConversationSetActivity.this, "rc_cs_cancel"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.setPositiveButton(LanguageUtil.getText(ConversationSetActivity.this, "rc_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String editMessage = dialog.getEditMsg();
                if (StringUtil.isEmpty(editMessage)) {
                    Toast.makeText(ConversationSetActivity.this,
                            LanguageUtil.getText(ConversationSetActivity.this, "discussion_is_not_null"),
                            Toast.LENGTH_SHORT).show();
                } else if (editMessage.trim().equals(title)) {
                    Toast.makeText(ConversationSetActivity.this,
                            LanguageUtil.getText(ConversationSetActivity.this, "discussion_title_samle"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    RongIM.getInstance().setDiscussionName(targetId, editMessage.trim(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            updateDiscussionTitleView(editMessage);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            ActivityUtil.DisplayToast(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "modify_failure"));

                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Updates whichever title views this layout has, then broadcasts
     * "Edit_Discussion_Title_Success" with "newTitle" inside the process, so any receiver
     * registered for that action can update its own title.
     */
    private void updateDiscussionTitleView(String title) {
        if (tv_dis_title != null) {
            tv_dis_title.setText(title);
        }

        if(tv_group_title != null){
            tv_group_title.setText(title);
        }
        if (collapsingToolbarLayout != null) {
            collapsingToolbarLayout.setTitle(title);
        }

        Intent intent = new Intent("Edit_Discussion_Title_Success");
        intent.putExtra("newTitle", title);
        LocalBroadcastManager.getInstance(ConversationSetActivity.this).sendBroadcast(intent);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Joins the returned flags with commas; for example, ["red","blue"] becomes ",red,blue"
        // and then "red,blue". An empty list produces an empty label.
        if (requestCode == 102 && resultCode == DiscussionFlagActivity.RESULT_FLAGS) {
            if (data != null) {
                ArrayList<String> tagData = data.getStringArrayListExtra("flag_data");
                if (tagData != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    Iterator<String> iterator = tagData.iterator();
                    while (iterator.hasNext()) {
                        String tagname = iterator.next();
                        stringBuilder.append("," + tagname);
                    }

                    String resultString = stringBuilder.toString().replaceFirst(",", "");
                    show_flag.setText(resultString);
                }
            }

        } else if (requestCode == 10086 && resultCode == RESULT_OK) {
            // Reads the picker's selection back from HrmManager and keeps only PersonNode entries.
            // A private chat excludes the current user and the peer; a discussion excludes people
            // who are already members. Each remaining person is recorded in ids and names with the
            // "|ryudid" suffix.
            Map<String, Node> HrmData = HrmManager.getManager().getData();
            SharedPreferences sp = RongContext.getInstance().sharedPreferences;
            String ryudid = sp.getString("ryudid", "");
            String currentMsgUserId = sp.getString("current_msg_userId", "");
            final List<String> ids = new ArrayList<String>();
            final List<String> names = new ArrayList<String>();
            StringBuffer stringBuffer = new StringBuffer();
            for (Node s : HrmData.values()) {

                if (s instanceof PersonNode) {
                    if (type == Conversation.ConversationType.PRIVATE) {
                        if (!(s.id + "|" + ryudid).equalsIgnoreCase(currentMsgUserId) && !(s.id + "|" + ryudid).equalsIgnoreCase(targetId)) {
                            ids.add(s.id + "|" + ryudid);
                            com.zalmevel.platform.bean.UserInfo userInfo = new com.zalmevel.platform.bean.UserInfo();
                            // Name preference is the node's name, then its baseUserName; the same
                            // choice goes into names and into the UserInfo stored in userInfoMap.
                            if (StringUtil.isNotEmpty(((s.name)))) {
                                names.add(((s.name)));
                                stringBuffer.append(((PersonNode) s).name + ",");
                                userInfo.setUsername(s.name);
                            } else {
                                names.add(((PersonNode) s).baseUserName);
                                stringBuffer.append(((PersonNode) s).baseUserName + ",");
                                userInfo.setUsername(((PersonNode) s).baseUserName);

                            }
                            String avatar = ((PersonNode) s).avatar;

                            // Without a ready avatar string, one is built as JSON with media_id,
                            // show_name and show_color, which is the shape ListMemberAdapter later
                            // parses.
                            if (StringUtil.isEmpty(avatar)) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("media_id", s.media_id);
                                    jsonObject.put("show_name", s.show_name);
                                    jsonObject.put("show_color", s.show_color);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                avatar = jsonObject.toString();

                            }
                            userInfo.setAvatar(avatar);
                            userInfo.setBaseUserId(s.id);
                            userInfoMap.put(s.id, userInfo);

                            // Publishes the person to the IM user cache with a portrait URL built
                            // from the media id. If the avatar string is not JSON, parsing throws
                            // and only this cache step is skipped.
                            try {
                                String avatarJson = userInfo.getAvatar();
                                JSONObject personData = new JSONObject(avatarJson);
                                String media_id = ActivityUtil.getDataFromJson(personData, "media_id");
                                String racid = userInfo.getBaseUserId() + "|" + ryudid;
                                String name = userInfo.getUsername();
                                Uri portraitUri = Uri.parse(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id);
                                UserInfo rce_userInfo = new UserInfo(racid, name, portraitUri);

                                RongUserInfoManager.getInstance().putUserInfoInCache(rce_userInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        //是群聊
                        if (memberIdList == null || !memberIdList.contains(s.id + "|" + ryudid)) {
                            ids.add(s.id + "|" + ryudid);
                            com.zalmevel.platform.bean.UserInfo userInfo = new com.zalmevel.platform.bean.UserInfo();
                            if (StringUtil.isNotEmpty(((s.name)))) {
                                names.add(((s.name)));
                                stringBuffer.append(((PersonNode) s).name + ",");
                                userInfo.setUsername(s.name);
                            } else {
                                names.add(((PersonNode) s).baseUserName);
                                stringBuffer.append(((PersonNode) s).baseUserName + ",");
                                userInfo.setUsername(((PersonNode) s).baseUserName);

                            }
                            String avatar = ((PersonNode) s).avatar;

                            if (StringUtil.isEmpty(avatar)) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("media_id", s.media_id);
                                    jsonObject.put("show_name", s.show_name);
                                    jsonObject.put("show_color", s.show_color);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                avatar = jsonObject.toString();

                            }
                            userInfo.setAvatar(avatar);
                            userInfo.setBaseUserId(s.id);
                            userInfoMap.put(s.id, userInfo);

                            try {
                                String avatarJson = userInfo.getAvatar();
                                JSONObject personData = new JSONObject(avatarJson);
                                String media_id = ActivityUtil.getDataFromJson(personData, "media_id");
                                String racid = userInfo.getBaseUserId() + "|" + ryudid;
                                String name = userInfo.getUsername();
                                Uri portraitUri = Uri.parse(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id);
                                UserInfo rce_userInfo = new UserInfo(racid, name, portraitUri);

                                RongUserInfoManager.getInstance().putUserInfoInCache(rce_userInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

            // Picking nobody new clears the selection and shows "member_exist" instead of creating
            // or changing anything.
            if (ids.isEmpty()) {
                HrmManager.getManager().clear();
                Toast.makeText(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "member_exist"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (type == Conversation.ConversationType.PRIVATE) {

                // The limit comes from Constants.group_limit, and NumberUtils.toInt falls back to
                // 500 when that value is not a number. In the private case the current user and
                // the peer, which the loop above left out of ids, are added to the count.
                if (ids.size() + 2 > NumberUtils.toInt(Constants.group_limit, 500)) {
                    HrmManager.getManager().clear();
                    Toast.makeText(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The peer is added back into HrmManager after the size check, so when
                // createDiscussionOrPluginActivity runs, the manager holds the picked people, the
                // current user added earlier and the peer.
                String targetId = ConversationSetActivity.this.targetId.replace("|" + ryudid, "");
                PersonNode node = new PersonNode();
                UserInfo otherUserInfo = RongUserInfoManager.getInstance().getUserInfo(ConversationSetActivity.this.targetId);
                if (null != otherUserInfo) {
                    node.baseUserName = otherUserInfo.getName();
                    node.userName = otherUserInfo.getName();
                    Uri uri = otherUserInfo.getPortraitUri();
                    if (null != uri) {
                        node.media_id = ActivityUtil.getRequestParameter(uri.toString(), "media_id");
                    }

                    node.name = node.userName;
                }
                node.id = targetId;
                node.userId = targetId;
                HrmManager.getManager().add(targetId, node);

                MessageUtils.createDiscussionOrPluginActivity(ConversationSetActivity.this, RongContext.getInstance().getCurrentServiceUrl());
                // Closes the first open ConversationActivity found in AppClose's list, at most
                // one, after starting the new group flow.
                List<Activity> list = AppClose.getInstance().getActivitys();
                Iterator<Activity> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Activity activity = iterator.next();
                    if (activity instanceof ConversationActivity) {
                        activity.finish();
                        break;
                    }
                }
            } else if (type == Conversation.ConversationType.DISCUSSION) {

                // The selection is cleared before the limit check. For example, 498 existing
                // members plus 3 picked is 501, which exceeds the default 500, so only a toast is
                // shown.
                HrmManager.getManager().clear();
                if ((memberIdList.size() + ids.size()) > NumberUtils.toInt(Constants.group_limit, 500)) {
                    Toast.makeText(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "out_of_members"), Toast.LENGTH_SHORT).show();
                    return;
                }
                RongIM.getInstance().addMemberToDiscussion(targetId, ids, new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        // The local lists change only after the server accepts the additions. The
                        // grid is then rebuilt with the same five-or-six rule as
                        // updateDiscussionMemberViews, and updateAddAndShareView may append the
                        // add tile.
                        memberIdList.addAll(ids);
                        memberNameList.addAll(names);
                        if (tv_discussion_total != null) {
                            tv_discussion_total.setText(memberIdList.size() + LanguageUtil.getText(ConversationSetActivity.this, "person"));
                        }
                        if (memberIdList != null && memberIdList.size() > 0) {
                            groupData.clear();
                            if ((MessageUtils.isCurrentUser(creatorId) || (MessageUtils.isManagerUser(admins)))) {
                                if (memberIdList.size() > 5) {
                                    groupData.add(memberIdList.get(0));
                                    groupData.add(memberIdList.get(1));
                                    groupData.add(memberIdList.get(2));
                                    groupData.add(memberIdList.get(3));
                                    groupData.add(memberIdList.get(4));
                                } else {
                                    groupData.addAll(memberIdList);
                                }
                                groupData.add(ADD_MEMBER);
                                groupData.add(DELETE_MEMBER);
                            } else {
                                if (memberIdList.size() > 6) {
                                    groupData.add(memberIdList.get(0));
                                    groupData.add(memberIdList.get(1));
                                    groupData.add(memberIdList.get(2));
                                    groupData.add(memberIdList.get(3));
                                    groupData.add(memberIdList.get(4));
                                    groupData.add(memberIdList.get(5));
                                } else {
                                    groupData.addAll(memberIdList);
                                }
                            }
                            updateAddAndShareView();
                            if (listMemberAdapter != null) {
                                listMemberAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        ActivityUtil.DisplayToast(ConversationSetActivity.this, LanguageUtil.getText(ConversationSetActivity.this, "add_failed"));
                    }
                });
            }

        } else if (requestCode == 105 || requestCode == 188) {
            // Both image sources end as one local file. Camera results (105) come from
            // CameraTool's cache path, and gallery results (188) from the first selected item; an
            // empty path or selection returns without uploading.
            String decpath = null;
            File decfile = null;
            if(requestCode == 105){
                CameraTool tool = CameraTool.getInstance(this);
                try{
                	tool.onActivityResult(requestCode, resultCode, data);
                }catch(Exception e){
                	e.printStackTrace();
                }
                decpath = tool.getCachePath();
                if (StringUtil.isEmpty(decpath)) {
                    return;
                } else {
                    decfile = new File(decpath);
                }

            }else if(requestCode == 188){
                List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(data);
                if(null != mediaList && mediaList.size() > 0){
                    LocalMedia media = mediaList.get(0);
                    decpath =media.getPath();
                    decfile = new File(decpath);
                }else{
                    return;
                }
            }

            final String finalDecpath = decpath;
            final File finalDecfile = decfile;
            EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    String currentServiceUrl = RongContext.getInstance().getCurrentServiceUrl();
                    String uploadUrl = currentServiceUrl + "/api/media/upload?type=image&from=group";
                    try {
                        OkHttpHelper.getInstance(ConversationSetActivity.this).uploadImage(uploadUrl, finalDecfile, new DownLoadListener() {
                            @Override
                            public void success(Object data) {
                                JSONObject obj = (JSONObject) data;
                                String errcode = ActivityUtil.getDataFromJson(obj, "errcode");
                                if ("0".equals(errcode)) {
                                    String media_id = ActivityUtil.getDataFromJson(obj, "media_id");
                                    // 将media_id 跟当前聊天的点对点的 存储起来
                                    MessageDatabaseManager.getInstance().ChangeGroupIcon(targetId,media_id);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (discussion_iv != null) {
                                                discussion_iv.setAvatar(("file://" + finalDecpath), R.drawable.rc_default_group_portrait);

                                            }
                                        }
                                    });

                                }
                            }

                            @Override
                            public void failed(Exception e) {

                            }

                            @Override
                            public void onDownLoading(long value) {

                            }
                        }, new HashMap<>());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return null;
                }
            }, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean info) {
                }
            });
           
        } else if (requestCode == 103 && resultCode == 104) {
            // Result 104 from the member list returns the removed ids and names. Each is removed
            // if present, and the grid is rebuilt; the loading dialog opens and closes within this
            // same call.
            Dialog deleteDialog = ActivityUtil.createLoadingDialog(this, LanguageUtil.getText(ConversationSetActivity.this, "update_data"));
            deleteDialog.show();
            ArrayList<String> ids = data.getStringArrayListExtra("dele_ids");
            ArrayList<String> names = data.getStringArrayListExtra("dele_names");
            for (String id : ids) {
                if (memberIdList.contains(id)) {
                    memberIdList.remove(id);
                }
            }

            for (String name : names) {
                if (memberNameList.contains(name)) {
                    memberNameList.remove(name);
                }
            }

            updateDiscussionMemberViews();
            if (listMemberAdapter != null) {
                listMemberAdapter.notifyDataSetChanged();
            }

            deleteDialog.dismiss();

        } else if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
            // The delete screen returns the removed users as serialized UserInfo objects; ids are
            // removed by base user id and names by username, then the grid is rebuilt. Any
            // exception is logged, and the dialog is still dismissed.
            Dialog deleteDialog = ActivityUtil.createLoadingDialog(this, LanguageUtil.getText(ConversationSetActivity.this, "update_data"));
            deleteDialog.show();
            try {
                ArrayList<com.zalmevel.platform.bean.UserInfo> deletesSaveList = (ArrayList<com.zalmevel.platform.bean.UserInfo>) data.getSerializableExtra("deletesSaveList");
                for (com.zalmevel.platform.bean.UserInfo userInfo : deletesSaveList) {
                    memberIdList.remove(userInfo.getBaseUserId());
                    memberNameList.remove(userInfo.getUsername());
                }
                updateDiscussionMemberViews();
                if (listMemberAdapter != null) {
                    listMemberAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            deleteDialog.dismiss();

        } else if (requestCode == 108 && resultCode == RESULT_OK) {
            // A completed ownership transfer replaces creatorId, hides the manager entry and drops
            // the delete tile. initCreatorViews then recomputes the edit icon and quit button for
            // the new role.
            boolean change_result = data.getBooleanExtra("change_result", false);
            if (change_result) {
                ConversationSetActivity.this.creatorId = data.getStringExtra("new_createId");
                if (tv_group_manager != null) {
                    tv_group_manager.setVisibility(View.GONE);
                    groupData.remove(DELETE_MEMBER);
                    if (listMemberAdapter != null) {
                        listMemberAdapter.notifyDataSetChanged();
                    }
                }

                initCreatorViews();
            }

        } else if (requestCode == 1 && resultCode == DiscussionTitleActivity.RESULT_TITLE_CHANGED) {
            String newTitle = data.getStringExtra("newTitle");
            updateDiscussionTitleView(newTitle);
        } else if (requestCode == 100){
            try{
                String selectColor = data.getStringExtra("selectColor");
                String selectString = "";
                if(TextUtils.isEmpty(selectColor) || selectColor.length() <= 6)
                	selectString = "";
                else
                	selectString ="#" + selectColor.substring(selectColor.length() - 6);
                SharedPreferences.Editor colorEditor = WeaverApplication.mPref.edit();
                // commit writes synchronously, so the onResume that follows this result already
                // reads the new value.
                colorEditor.putString("bubbleColorKey", selectString).commit();
            }catch(Exception e){
            	e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from unregistering is logged and otherwise ignored, so destruction
            // always completes.
            RongContext.getInstance().getEventBus().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Runs after every return from a child screen. It repaints the bubble swatch from the
        // stored colour, defaulting to "#A1D3FF", and re-applies updateAddAndShareView. An
        // unparsable stored colour falls into the catch, which paints the default.
        super.onResume();
        try {
		    if (show_rect != null) {
	        	String bubbleColorKey = WeaverApplication.mPref.getString("bubbleColorKey", "");
	        	if(StringUtil.isEmpty(bubbleColorKey))
	        		bubbleColorKey = "#A1D3FF";
	            show_rect.cicleColor  = Color.parseColor(bubbleColorKey);
	            show_rect.invalidate();
	            updateAddAndShareView();
	        }	        
        }catch(Exception e){
        	e.printStackTrace();
        	show_rect.cicleColor  = Color.parseColor("#A1D3FF");
        	show_rect.invalidate();
        }
    }

    /**
     * Static helper that writes the shared seeHistoryMsg: a checked box stores the given value, an
     * unchecked one stores "0".
     */
    static class seeHistoryClick {
        void CheckBoxClick(boolean checked, String value) {
            if (checked) {
                seeHistoryMsg = value;
            } else {
                seeHistoryMsg = "0";
            }
        }
    }

    /**
     * Renders the info tiles from the tag list it is given. A recycled view keeps its holder in
     * the view tag, and each known tag sets both icon and label; an unknown tag leaves whatever
     * the recycled view last showed.
     */
    class GroupInfoAdapter extends BaseAdapter {

        private List<String> infodata;

        public GroupInfoAdapter(List<String> infodata) {
            this.infodata = infodata;
        }

        @Override
        public int getCount() {
            return infodata.size();
        }

        @Override
        public Object getItem(int i) {
            return infodata.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            groupViewHolder holder;
            if (view != null) {
                holder = (groupViewHolder) view.getTag();
            } else {
                holder = new groupViewHolder();
                view = View.inflate(ConversationSetActivity.this, R.layout.group_info_item, null);
                holder.im_icon = (ImageView) view.findViewById(R.id.im_icon);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }

            String tag = infodata.get(i);
            if (tag.equals(group_notice)) {
                holder.im_icon.setImageResource(R.drawable.group_notice);
                holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "discussion_notice"));
            } else if (tag.equals(group_file)) {
                holder.im_icon.setImageResource(R.drawable.group_file);
                holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "file_tip"));

            } else if (tag.equals(group_picture)) {
                holder.im_icon.setImageResource(R.drawable.group_pictrue);
                holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "picture"));

            } else if (tag.equals(group_search)) {
                holder.im_icon.setImageResource(R.drawable.group_search);
                holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "search"));

            } else if (tag.equals(group_url)) {
                holder.im_icon.setImageResource(R.drawable.group_url);
                holder.tv_name.setText(LanguageUtil.getText(ConversationSetActivity.this, "link"));

            }


            return view;
        }
    }

    class groupViewHolder {
        ImageView im_icon;
        TextView tv_name;
    }

    /**
     * Renders groupData directly, so any change to that list must be followed by
     * notifyDataSetChanged. Marker entries draw the add or delete icon with no name. Member ids
     * draw the avatar or a text badge and a name.
     */
    class ListMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupData.size();
        }

        @Override
        public Object getItem(int i) {
            return groupData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ConversationSetActivity.this, R.layout.setting_group_item_app, null);
                holder.as_im = (AsyncImageView) view.findViewById(R.id.as_im);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.head_text = (RoundText) view.findViewById(R.id.head_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String id = groupData.get(i);
            if (id.equals(ADD_MEMBER)) {
                holder.as_im.setVisibility(View.VISIBLE);
                holder.head_text.setVisibility(View.GONE);
                holder.as_im.setAvatar(null, R.drawable.chat_btn_add_press);
                holder.tv_name.setVisibility(View.GONE);
            } else if (id.equals(DELETE_MEMBER)) {
                holder.as_im.setVisibility(View.VISIBLE);
                holder.head_text.setVisibility(View.GONE);
                holder.as_im.setAvatar(null, R.drawable.delete_member_gray);
                holder.tv_name.setVisibility(View.GONE);
            } else {
                // Strips the suffix before the userInfoMap lookup; for example, "1024|abc" is
                // looked up as "1024".
                if (id.contains("|")) {
                    int indexOf = id.indexOf("|");
                    id = id.substring(0, indexOf);
                }

                com.zalmevel.platform.bean.UserInfo user = null;
                try {
                    user = userInfoMap.get(id);
                    String show_name = null;
                    String media_id = null;
                    String show_color = null;
                    // When no UserInfo was found, getAvatar throws here, so media id, name and
                    // colour stay null and showUserIcon draws its fallback.
                    try {
                        String avatarJson = user.getAvatar();
                        JSONObject personData = new JSONObject(avatarJson);
                        media_id = MessageUtils.getDataFromJson(personData, "media_id");
                        show_name = MessageUtils.getDataFromJson(personData, "show_name");
                        show_color = MessageUtils.getDataFromJson(personData, "show_color");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ActivityUtil.showUserIcon(media_id, show_name, show_color, holder.head_text, holder.as_im);
                    holder.tv_name.setVisibility(View.VISIBLE);
                    try {
                        // The raw grid entry is the displayed name whenever no UserInfo exists for
                        // that member.
                        String username = groupData.get(i);
                        if (user != null) {
                            username = user.getUsername();
                        }
                        holder.tv_name.setText(username);
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tv_name.setText(groupData.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Both the image and the text badge carry the raw grid entry as their tag and share
            // itemClick, so whichever one is visible handles the tap.
            holder.as_im.setOnClickListener(itemClick);
            holder.as_im.setTag(groupData.get(i));
            holder.head_text.setOnClickListener(itemClick);
            holder.head_text.setTag(groupData.get(i));

            return view;
        }
    }

    class ViewHolder {
        AsyncImageView as_im;
        TextView tv_name;
        RoundText head_text;
    }

    /**
     * The add tile preloads every current member into HrmManager as a forbidCancle node, using
     * cached names and media ids, and opens the picker under 10086. The delete tile opens the
     * member screen in delete mode under 107. Any member tile opens the same screen read-only,
     * with no result expected.
     */
    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();

            if (tag.equals(ADD_MEMBER)) {
                HrmManager.getManager().clear();
                SharedPreferences preference = RongContext.getInstance().sharedPreferences;
                String ryudid = preference.getString("ryudid", "");
                for (String s : memberIdList) {


                    PersonNode node = new PersonNode();
                    String id = s.replace("|" + ryudid, "");
                    // 将从服务器返回的 头像信息  加载到PersonNode上
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(s);

                    if (userInfo != null) {
                        String show_name = userInfo.getName();
                        Uri uri = userInfo.getPortraitUri();
                        if (uri != null) {
                            node.media_id = ActivityUtil.getRequestParameter(uri.toString(), "media_id");
                        }

                        node.baseUserName = show_name;
                        node.userName = show_name;
                        node.name = node.userName;
                    }

                    node.id = id;
                    node.userId = id;
                    node.forbidCancle = true;// 设置该节点(禁选和背景色)
                    HrmManager.getManager().add(node.id, node);
                }

                Intent intent = new Intent(ConversationSetActivity.this, SelectHrmActivity.class);
                intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
                intent.putExtra("selectedType", "1");
                startActivityForResult(intent, 10086);

            } else if (tag.equals(DELETE_MEMBER)) {
                Intent intent = new Intent(ConversationSetActivity.this, ShowDiscussionMemberActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("isfromdelete", true);
                intent.putStringArrayListExtra("memberIdList", (ArrayList<String>) memberIdList);
                intent.putStringArrayListExtra("memberNameList", (ArrayList<String>) memberNameList);
                intent.putStringArrayListExtra("admins", (ArrayList<String>) admins);
                intent.putExtra("creatorId", creatorId);
                startActivityForResult(intent, 107);
            } else {
                Intent intent = new Intent(ConversationSetActivity.this, ShowDiscussionMemberActivity.class);
                intent.putExtra("targetId", targetId);
                intent.putExtra("isfromdelete", false);
                intent.putStringArrayListExtra("memberIdList", (ArrayList<String>) memberIdList);
                intent.putStringArrayListExtra("memberNameList", (ArrayList<String>) memberNameList);
                intent.putExtra("creatorId", creatorId);
                intent.putStringArrayListExtra("admins", (ArrayList<String>) admins);
                startActivity(intent);
            }
        }
    };

}
