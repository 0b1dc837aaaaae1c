/*
 * Keyword search screen that lists either matching groups or chats with matching messages,
 * depending on the "data_type" extra, fetched in pages of 20. searchMessageData runs the lookup
 * through EMobileTask.doAsync and appends one string map per row to the shared data list. It then
 * posts message 2 to handler, which copies data's size into the adapter's shownCount and refreshes
 * the list, so rows appear only after that message. pageNumber and mHasMoreLocalMessagesDown move
 * forward with each response and go back to their start values in resetView, and isLoading stops a
 * second end-of-list fetch from starting while one is pending. Tapping a group row opens a
 * discussion chat; tapping a chat row opens MessageSearchResultActivity with the keyword.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.RoundImageView;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.AutoRefreshListView;
import com.talrilia.imkit.widget.RoundText;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MessageSearchDetailActivity extends BaseActivity {
    private Activity activity;
    private ImageView delete_btn;
    private TextView tv_defalut_tip;
    private AutoRefreshListView listview;
    private MessageMoreAdapter mListAdapter;
    /**
     * True when the last page came back full, with 20 or more entries. For example, 20 entries
     * leave it true and 7 set it false. The end-of-list refresh fetches another page only while it
     * is true.
     */
    private boolean mHasMoreLocalMessagesDown = true;
    /**
     * Keyword sent with each request and highlighted in group titles. The text watcher overwrites
     * it on every edit, so rows already loaded are highlighted with whatever the field holds when
     * they are drawn.
     */
    private String click_search_key;
    /**
     * Page index starting at 1, sent with each request and advanced after a response arrives.
     */
    private int pageNumber = 1;
    /**
     * Set only by the end-of-list refresh and cleared when a response arrives. Searches from the
     * button, the keyboard or the start of the screen do not set it.
     */
    private boolean isLoading = false;
    /**
     * Filled by the search callbacks and read by the adapter by position, but only up to
     * shownCount.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
    private int dataType;//1群搜索 2聊天信息搜索
    private EditText condition_text;
    /**
     * Current message user id with its "|" + ryudid suffix removed, used to strip this user's own
     * id out of single-chat target ids.
     */
    private String userId;
    /**
     * Suffix added back onto single-chat target ids before they are stored in a row.
     */
    private String ryudid;
    private View loadview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_search_detail);
        activity = this;
        Intent intent = getIntent();
        click_search_key = intent.getStringExtra("search_key");
        String search_title = intent.getStringExtra("search_title");
        dataType = intent.getIntExtra("data_type", 0);
        // Example: a stored value "42|7" with ryudid "7" leaves userId "42". If the stored id has
        // no such suffix, it is kept whole.
        String userid1 = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        userId = userid1.replace("|" + ryudid, "");
        // initView may start the first search at once, so the key, type and ids must be read
        // before it runs.
        initView(search_title);
    }

    /**
     * 搜索消息信息
     */
    private void searchMessageData() {
        // The work is done in the callable; it returns null and the callback is empty, so results
        // reach the list only through the handler's message 2.
        EMobileTask.doAsync(activity, null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Group search handles its result inside the callback, so the callable returns
                // without waiting for the server.
                if (1 == dataType) {
                    MessageUtils.getGroupTitleContainsData(click_search_key, 20, pageNumber, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            loadview.setVisibility(View.GONE);
                            JSONObject json = (JSONObject) o;
                            JSONArray arr = MessageUtils.getArrDataFromJson(json, "allGroups");
                            // A full page of 20 means a further page may exist.
                            mHasMoreLocalMessagesDown = (arr.length() >= 20);
                            int countNum = arr == null ? 0 : arr.length();
                            // The refresh gets the entry count only when there is more than one
                            // entry. For example, 5 entries give (5, 5, false) and 1 entry gives
                            // (0, 1, false).
                            listview.onRefreshComplete(countNum > 1 ? countNum : 0, countNum, false);
                            // The page advances only on success here, so a failed page is
                            // requested again on the next pull.
                            pageNumber++;
                            isLoading = false;
                            for (int i = 0; i < arr.length(); i++) {
                                try {
                                    JSONObject msgJson = arr.getJSONObject(i);
                                    String group_contain_member = MessageUtils.getDataFromJson(msgJson, "groupContainMember");
                                    String group_icon_url = MessageUtils.getDataFromJson(msgJson, "groupIconUrl");
                                    String group_id = MessageUtils.getDataFromJson(msgJson, "groupId");
                                    String group_member_size = MessageUtils.getDataFromJson(msgJson, "groupMemberSize");
                                    String group_name = MessageUtils.getDataFromJson(msgJson, "groupName");
                                    Map<String, String> userinfo = new HashMap<String, String>();
                                    userinfo.put("groupContainMember", group_contain_member);
                                    userinfo.put("groupIconUrl", group_icon_url);
                                    userinfo.put("groupId", group_id);
                                    userinfo.put("groupMemberSize", group_member_size);
                                    userinfo.put("groupName", group_name);
                                    // Rows are appended across pages. The list is emptied only in
                                    // resetView, when the field becomes empty or a search starts.
                                    data.add(userinfo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Publishes the appended rows. The handler ignores it while data is
                            // empty, so a search with no results leaves the empty tip in place.
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // Only the loading flag and refresh indicator are reset. The page and
                            // more-pages flag stay as they were, so the next pull at the end
                            // retries the same page.
                            isLoading = false;
                            listview.onRefreshComplete(0, 0, false);
                            handler.sendEmptyMessage(2);
                        }
                    });
                } else if (dataType == 2) {
                    // The latch turns the callback into a blocking wait, so the user lookup below
                    // can run in the same callable. Both callback paths count down, so await
                    // returns either way. On error result.t stays null.
                    final CountDownLatch syncLatch = new CountDownLatch(1);
                    final RongIMClient.ResultCallback.Result result = new RongIMClient.ResultCallback.Result();
                    MessageUtils.getMessageContainsData(click_search_key, MessageUtils.getUseridByMessageUserid(), 20, pageNumber, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            result.t = o;
                            syncLatch.countDown();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            syncLatch.countDown();
                        }
                    });
                    try {
                        syncLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Unlike the group branch, the page advances even when the request failed.
                    pageNumber++;
                    loadview.setVisibility(View.GONE);
                    if (result.t != null) {
                        JSONObject json = (JSONObject) result.t;
                        // The chat results arrive as an object keyed by index, not as an array, so
                        // both passes below walk its keys.
                        JSONObject arr = MessageUtils.getJSONFromJson(json, "chatMessage");
                        mHasMoreLocalMessagesDown = (arr.length() >= 20);
                        int countNum = arr == null ? 0 : arr.length();
                        listview.onRefreshComplete(countNum > 1 ? countNum : 0, countNum, false);
                        isLoading = false;
                        // First pass: gather the peer ids of single chats (targetType "1") so
                        // their names and avatars can be fetched in one call.
                        Iterator<String> iterator = arr.keys();
                        List<String> userIds = new ArrayList<String>();
                        while (iterator.hasNext()) {
                            String data_index = iterator.next();
                            JSONObject msgJson = MessageUtils.getJSONFromJson(arr, data_index);
                            String targetId = MessageUtils.getDataFromJson(msgJson, "targetId");
                            String targetType = MessageUtils.getDataFromJson(msgJson, "targetType");
                            if (!StringUtil.isEmpty(targetId) || !StringUtil.isEmpty(targetType)) {
                                if ("1".equals(targetType)) {
                                    // A single-chat id can join two user ids with "-". Removing
                                    // this user's id from either side leaves the peer. With userId
                                    // "42", "42-57" and "57-42" both become "57".
                                    if (targetId.contains("-")) {
                                        targetId = targetId.replace("-" + userId, "");
                                        targetId = targetId.replace(userId + "-", "");
                                    }
                                    userIds.add(targetId);
                                }
                            }
                        }
                        // Returns user records that are matched to rows by their "userId" value in
                        // the second pass.
                        JSONArray arrs = ActivityUtil.getUserDataIfNoLocalByServer(activity, userIds);
                        iterator = arr.keys();
                        while (iterator.hasNext()) {
                            try {
                                String data_index = iterator.next();
                                JSONObject msgJson = MessageUtils.getJSONFromJson(arr, data_index);
                                String msgCount = MessageUtils.getDataFromJson(msgJson, "msgCount");
                                String targetId = MessageUtils.getDataFromJson(msgJson, "targetId");
                                String targetType = MessageUtils.getDataFromJson(msgJson, "targetType");
                                // A chat entry becomes a row if any one of the count, target id or
                                // type is non-empty.
                                if (!StringUtil.isEmpty(msgCount) || !StringUtil.isEmpty(targetId) || !StringUtil.isEmpty(targetType)) {
                                    String groupName = MessageUtils.getDataFromJson(msgJson, "groupName");
                                    String groupIconUrl = MessageUtils.getDataFromJson(msgJson, "groupIconUrl");
                                    // Group chats keep the group's own name and icon. Single chats
                                    // replace them with the matching user record when one is
                                    // found.
                                    String user_name = groupName, user_icon = groupIconUrl;
                                    Map<String, String> userinfo = new HashMap<String, String>();
                                    if ("1".equals(targetType)) {
                                        if (targetId.contains("-")) {
                                            targetId = targetId.replace("-" + userId, "");
                                            targetId = targetId.replace(userId + "-", "");
                                        }
                                        for (int i = 0; i < arrs.length(); i++) {
                                            try {
                                                JSONObject data = arrs.getJSONObject(i);
                                                // Only the first record whose userId equals the
                                                // stripped peer id is used. Its "user_avatar" value
                                                // is itself a JSON string that holds the media id.
                                                if (ActivityUtil.getDataFromJson(data, "userId").equals(targetId)) {
                                                    String key1 = "user_name";
                                                    String key2 = "user_avatar";
                                                    user_name = ActivityUtil.getDataFromJson(data, key1);
                                                    JSONObject object = new JSONObject(ActivityUtil.getDataFromJson(data, key2));
                                                    String mediaId = MessageUtils.getDataFromJson(object, "media_id");
                                                    if (StringUtil.isEmpty(mediaId)) {
                                                        // no avatar image: keep the text avatar's name and color
                                                        key1 = "show_name";
                                                        String key3 = "show_color";
                                                        userinfo.put(key1, MessageUtils.getDataFromJson(object, key1));
                                                        userinfo.put(key3, MessageUtils.getDataFromJson(object, key3));
                                                    }
                                                    // The row's icon becomes the media id, which may be
                                                    // empty. getView uses an empty id to show the text
                                                    // avatar instead of an image.
                                                    user_icon = mediaId;
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // The suffix is restored so the id passed to the result
                                        // screen has the same peer|ryudid form as the stored
                                        // current message user id.
                                        targetId = targetId + "|" + ryudid;
                                    }
                                    userinfo.put("msgCount", msgCount);
                                    userinfo.put("targetId", targetId);
                                    userinfo.put("targetType", targetType);
                                    userinfo.put("groupName", user_name);
                                    userinfo.put("groupIconUrl", user_icon);
                                    data.add(userinfo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handler.sendEmptyMessage(2);
                    } else {
                        // Reached on an error or an empty result: the loading flag and indicator
                        // are reset and nothing is added.
                        isLoading = false;
                        listview.onRefreshComplete(0, 0, false);
                        handler.sendEmptyMessage(2);
                    }
                }
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {

            }
        });
    }

    /**
     * Toggles the soft keyboard; each search path calls it after the key is entered.
     */
    private void inputMenuMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void initView(String search_title) {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadview.setVisibility(View.VISIBLE);
                // The button reads the field directly; the keyboard search path relies on the text
                // watcher having already set the key.
                click_search_key = condition_text.getText().toString();
                inputMenuMethod();
                // A new search starts again at page 1 with no rows; the field keeps its key.
                resetView();
                tv_defalut_tip.setText("");
                delete_btn.setVisibility(View.VISIBLE);
                searchMessageData();
            }
        });
        loadview = findViewById(R.id.loadview);
        loadview = View.inflate(activity, R.layout.rc_refresh_list_view, null);
        loadview.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(search_title);
        tv_defalut_tip = (TextView) findViewById(R.id.tv_defalut_tip);
        listview = (AutoRefreshListView) findViewById(R.id.listview);
        // The tip shows while the adapter reports zero rows, and resetView puts the
        // "input_key_word" text into it.
        listview.setEmptyView(tv_defalut_tip);
        listview.requestDisallowInterceptTouchEvent(true);
        // Only the end of the list triggers refreshes, which is why onRefreshFromStart is empty.
        listview.setMode(AutoRefreshListView.Mode.END);
        mListAdapter = new MessageMoreAdapter();
        listview.setAdapter(mListAdapter);
        listview.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {

            }

            @Override
            public void onRefreshFromEnd() {
                // Fetch only when more pages may exist and no paged fetch is pending.
                if (mHasMoreLocalMessagesDown && !isLoading) {
                    isLoading = true;
                    searchMessageData();
                } else {
                    // The refresh is still completed so the end indicator stops without a request.
                    listview.onRefreshComplete(0, 0, false);
                }
            }
        });
        delete_btn = (ImageView) findViewById(R.id.delete_btn);
        condition_text = (EditText) findViewById(R.id.condition_text);
        condition_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
                // The keyboard search key resets and searches like the button, but it does not
                // show loadview or re-read the field.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
                    inputMenuMethod();
                    resetView();
                    tv_defalut_tip.setText("");
                    delete_btn.setVisibility(View.VISIBLE);
                    searchMessageData();
                    return true;
                }
                return false;
            }
        });

        condition_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit updates the search key. Clearing the field empties the list, but a
                // non-empty edit does not start a search.
                String key = s.toString();
                click_search_key = key;
                if (!StringUtil.isEmpty(key)) {
                    delete_btn.setVisibility(View.VISIBLE);
                } else {
                    resetView();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A key passed in the intent starts a search at once. setText also fires the watcher,
        // which sets the key to the same value.
        if (StringUtil.isNotEmpty(click_search_key)) {
            condition_text.setText(click_search_key);
            condition_text.setSelection(click_search_key.length());
            tv_defalut_tip.setText("");
            delete_btn.setVisibility(View.VISIBLE);
            loadview.setVisibility(View.VISIBLE);
            searchMessageData();
        } else {
            condition_text.setHint(LanguageUtil.getText(activity, "input_key_word"));
            tv_defalut_tip.setText(LanguageUtil.getText(activity, "input_key_word"));
            delete_btn.setVisibility(View.GONE);
        }
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher's empty branch, which calls resetView.
                condition_text.setText("");
            }
        });
    }

    /**
     * Returns the screen to its starting state: page 1, more pages possible, no rows. shownCount
     * is zeroed before the notify, so the list never asks for positions that data no longer holds.
     * It also restores the hint and hides the delete button; callers that search next show the
     * button again and blank the tip.
     */
    private void resetView() {
        try {
            condition_text.setHint(LanguageUtil.getText(activity, "input_key_word"));
            tv_defalut_tip.setText(LanguageUtil.getText(activity, "input_key_word"));
            delete_btn.setVisibility(View.GONE);
            pageNumber = 1;
            mHasMoreLocalMessagesDown = true;
            data.clear();
            mListAdapter.shownCount = 0;
            mListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws rows from data according to dataType. For any type other than 1 or 2, the inflated or
     * recycled view is returned without being filled.
     */
    private class MessageMoreAdapter extends BaseAdapter {
        // The rows the list was told of: the search adds to data on its worker thread, the handler tells the list.
        private int shownCount;

        @Override
        public int getCount() {
            // Uses the count last published by the handler, not data.size(), so rows appended by
            // an unfinished search stay hidden until message 2 arrives.
            return shownCount;
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(activity, R.layout.search_more_msg_item, null);
                holder.async_icon = (AsyncImageView) view.findViewById(R.id.async_icon);
                holder.userinfo_icon = (RoundImageView) view.findViewById(R.id.userinfo_icon);
                holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
                holder.view_end_line = (View) view.findViewById(R.id.view_end_line);
                holder.view_line = (View) view.findViewById(R.id.view_line);
                holder.ll_user_content = (LinearLayout) view.findViewById(R.id.ll_user_content);
                holder.head_text = (RoundText) view.findViewById(R.id.head_text);
                holder.iv_card = (ImageView) view.findViewById(R.id.iv_card);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Positions stay below shownCount, and shownCount never exceeds data's size, because
            // resetView clears both together and searches only append.
            final Map<String, String> userinfo = data.get(i);
            if (1 == dataType) {
                final String group_id = userinfo.get("groupId");
                holder.userinfo_icon.setVisibility(View.GONE);
                holder.async_icon.setVisibility(View.VISIBLE);
                holder.ll_user_content.setVisibility(View.GONE);
                String group_contain_member = userinfo.get("groupContainMember");
                if (StringUtil.isNotEmpty(group_contain_member)) {
                    // Content reads "search_contain:" followed by the member names, 等, the member
                    // count and "person", with the keyword highlighted. Without member names only
                    // the count is shown.
                    holder.tv_content.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), LanguageUtil.getText(activity, "search_contain") + ":" + group_contain_member + "等" + userinfo.get("groupMemberSize") + LanguageUtil.getText(activity, "person"), click_search_key));
                } else {
                    holder.tv_content.setText(LanguageUtil.getText(activity, "search_contain") + ":" + userinfo.get("groupMemberSize") + LanguageUtil.getText(activity, "person"));
                }
                // The default portrait is set first, so a recycled row does not keep the previous
                // group's image.
                holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                String group_icon_url = userinfo.get("groupIconUrl");
                try {
                    if (StringUtil.isNotEmpty(group_icon_url)) {
                        // Group icons are loaded from the current service URL's media endpoint by
                        // media id.
                        String requesUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + group_icon_url;
                        holder.async_icon.setAvatar(requesUrl, R.drawable.rc_default_discussion_portrait);
                    } else {
                        holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.async_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }
                holder.tv_title.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue), userinfo.get("groupName"), click_search_key));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opening a group chat requires the create_chat permission flag; otherwise
                        // a toast is shown and nothing opens.
                        if (!Constants.create_chat) {
                            Toast.makeText(activity, LanguageUtil.getText(activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        RongIM.getInstance().startDiscussionChat(activity, group_id, userinfo.get("groupName"));
                    }
                });
            } else if (dataType == 2) {
                holder.userinfo_icon.setVisibility(View.GONE);
                holder.async_icon.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_count.setVisibility(View.GONE);
                holder.ll_user_content.setVisibility(View.GONE);
                String groupName = userinfo.get("groupName");
                final String targetId = userinfo.get("targetId");
                String group_icon_url = userinfo.get("groupIconUrl");
                // Single chats show an image when a media id was found, or a text avatar built
                // from show_name and show_color when it was not.
                if ("1".equals(userinfo.get("targetType"))) {
                    if (StringUtil.isNotEmpty(group_icon_url)) {
                        holder.async_icon.setVisibility(View.VISIBLE);
                        holder.head_text.setVisibility(View.GONE);
                        String requesUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + group_icon_url;
                        holder.async_icon.setAvatar(requesUrl, R.drawable.rc_default_portrait);
                    } else {
                        holder.async_icon.setVisibility(View.GONE);
                        holder.head_text.setVisibility(View.VISIBLE);
                        String user_icon = userinfo.get("show_color");
                        String user_name = userinfo.get("show_name");
                        holder.head_text.setText(user_name);
                        holder.head_text.setBackgroundColor(user_icon);
                    }
                } else {
                    // Other chat types always load the URL built from the stored group icon id,
                    // with the discussion portrait as the default.
                    holder.async_icon.setVisibility(View.VISIBLE);
                    holder.head_text.setVisibility(View.GONE);
                    String requesUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + group_icon_url;
                    holder.async_icon.setAvatar(requesUrl, R.drawable.rc_default_discussion_portrait);
                }
                holder.tv_title.setText(groupName);
                holder.tv_content.setVisibility(View.VISIBLE);
                holder.tv_content.setText(userinfo.get("msgCount") + LanguageUtil.getText(activity, "message_count"));
                setItemOnClick(view, groupName, targetId, userinfo.get("msgCount"), userinfo.get("targetType"), click_search_key);
                // The last shown row uses the end divider and the others use the normal divider.
                if (i == shownCount - 1) {
                    holder.view_end_line.setVisibility(View.VISIBLE);
                    holder.view_line.setVisibility(View.GONE);
                } else {
                    holder.view_end_line.setVisibility(View.GONE);
                    holder.view_line.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * Opens the message result screen for one chat, passing the chat title, target id, match
     * count, target type as "category" and the keyword.
     */
    public void setItemOnClick(View view, final String title, final String target_id, final String count, final String category_id, final String key_word) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, MessageSearchResultActivity.class);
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
     * Created as a field initializer on the main thread, so the list is updated on the main
     * thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                if (data != null && !data.isEmpty()) {
                    // Only here does shownCount grow, so the list learns of new rows in one step
                    // per response.
                    mListAdapter.shownCount = data.size();
                    mListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Caches the row's child views in the view's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_count;
        RoundText head_text;
        View view_end_line, view_line;
        AsyncImageView async_icon;
        RoundImageView userinfo_icon;
        LinearLayout ll_user_content;
        ImageView iv_card;
    }
}
