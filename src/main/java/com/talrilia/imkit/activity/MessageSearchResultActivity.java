/*
 * Shows one page after another of the messages in a single conversation that match a search
 * keyword, and opens that conversation when a result is tapped. The screen reads the conversation
 * type, target, keyword, total count and title from the launching Intent, then initData fetches
 * ten messages per page on a worker thread. It blocks until the search callback fires, turns each
 * message into a Conversation row named after its sender, and posts message 1 to the handler,
 * which updates the footer and tells the adapter how many rows to show. Scrolling to the end bumps
 * pageNumber and calls initData again. isLoading keeps two loads from running at once.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MessageSearchResultActivity extends BaseActivity implements View.OnClickListener {
    private MessageAdapter adapter;
    private Activity activity;
    // 页脚视图
    private View loadfootview;  // 加载更多
    private TextView listview_foot_more;
    private View listview_foot_progress;
    /**
     * The 1-based page passed to the search. It rises by one for each scroll-triggered load and is
     * never reset, so pages are fetched in order and appended.
     */
    private int pageNumber = 1;
    // 是否还有更多的消息
    private boolean hasMoreMessage = true;
    // 是否通过网络在加载
    private boolean isLoading = false;
    /**
     * Only initData adds to this list, on its worker thread, and it never clears it, so the rows
     * of each page follow the rows of the pages before it.
     */
    private List<Conversation> searchMsgData = new ArrayList<>();
    private String headTitle;

    // 会话类型
    private Conversation.ConversationType conversationType;
    // 目标id
    private String targetId;
    // 关键字
    private String keyword;
    /**
     * Built in a field initializer with the no-argument Handler constructor, so it runs on the
     * thread that constructs the activity, the main thread. The worker thread posts here so that
     * views are only touched on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Both callbacks clear isLoading before this message is sent, so in practice
                // hasMoreMessage alone picks the branch: another page may exist shows the idle
                // footer, the last page hides it.
                if (!isLoading && hasMoreMessage) {
                    normalProgressStatus();
                } else {
                    loadfootview.setVisibility(View.INVISIBLE);
                }
                adapter.shownCount = searchMsgData.size();
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_search_result);
        activity = this;
        initView();
        // Set before the first load so that the scroll listener cannot start a second request
        // while page 1 is still in flight.
        isLoading = true;
        initData();
    }

    /**
     * Each call fetches the page numbered by pageNumber and appends its rows. Callers must set
     * isLoading first, and the callbacks clear it.
     */
    private void initData() {
        EMobileTask.doAsync(activity, null, null, new Callable<String>() {
            @Override
            public String call() throws Exception {

                String loginToken = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                String subDomain = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                // The stored user id carries a "|subDomain" suffix that the search does not want.
                // For example, "u1|abc" with subDomain "abc" becomes "u1".
                loginToken = loginToken.replace("|" + subDomain, "");
                String target = "";
                // Private targets drop the subDomain and every "|". For example, "u2|abc" becomes
                // "u2|" and then "u2". Other conversation types pass targetId as it is.
                if (conversationType == Conversation.ConversationType.PRIVATE) {
                    target = targetId.replace(subDomain, "").replace("|", "");
                } else {
                    target = targetId;
                }
                // The search reports through a callback, so this latch makes the worker thread
                // wait for exactly one onSuccess or onFailure before it builds rows.
                final CountDownLatch latch = new CountDownLatch(1);
                final RongIMClient.ResultCallback.Result<List<io.rong.imlib.model.Message>> result = new RongIMClient.ResultCallback.Result<>();
                MessageUtils.getMessagesForConversationSetSearch(conversationType, targetId, keyword, subDomain, loginToken, target, System.currentTimeMillis(), loginToken, 10, pageNumber, new MessageUtils.SyncResult<List<io.rong.imlib.model.Message>>() {
                    @Override
                    public void onSuccess(List<io.rong.imlib.model.Message> messages, String info) {
                        // A full page of 10 means more may follow. For example, 10 results keep
                        // loading on, while 7 stop it. A last page of exactly 10 therefore leads
                        // to one more request that returns nothing.
                        hasMoreMessage = messages.size() >= 10;
                        isLoading = false;
                        result.t = messages;
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(int code) {
                        isLoading = false;
                        hasMoreMessage = false;
                        latch.countDown();
                    }
                });

                // If the wait is interrupted, the stack trace is printed and the code goes on.
                // result.t is then read whether or not a callback has filled it.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (result.t != null) {
                    List<io.rong.imlib.model.Message> list = result.t;
                    List<String> senderIdlist = new ArrayList<>();
                    for (io.rong.imlib.model.Message message : list) {
                        senderIdlist.add(message.getSenderUserId());
                    }
                    // Looks up the profiles of every sender in one call. Each returned entry is
                    // then matched back to messages by userId.
                    JSONArray jsonArray = ActivityUtil.getUserDataIfNoLocalByServer(activity, senderIdlist);
                    for (io.rong.imlib.model.Message message : list) {
                        Conversation conversation = new Conversation();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = ActivityUtil.getDataFromJson(jsonObject, "userId");
                            // Sender ids carry the "|subDomain" suffix but profile userIds do not,
                            // so the suffix is added before a case-insensitive comparison.
                            if (message.getSenderUserId().equalsIgnoreCase(id + "|" + subDomain)) {
                                String user_name = ActivityUtil.getDataFromJson(jsonObject, "user_name");
                                String user_avatar = ActivityUtil.getDataFromJson(jsonObject, "user_avatar");
                                conversation.setConversationTitle(user_name);
                                String mediaId = null;
                                try {
                                    mediaId = MessageUtils.getDataFromJson(new JSONObject(user_avatar), "media_id");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The avatar field holds JSON whose media_id is appended to the
                                // current service URL to build the portrait address.
                                conversation.setPortraitUrl(RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + mediaId);
                                conversation.setPullConversationContent(message.getExtra());
                                conversation.setSentTime(message.getSentTime());
                                conversation.setLatestMessage(message.getContent());
                                conversation.setObjectName(message.getObjectName());
                                conversation.setReceivedStatus(message.getReceivedStatus());
                                conversation.setSenderUserId(message.getSenderUserId());
                            }
                        }
                        // A message whose sender matches no profile is still added, as a
                        // Conversation with none of the fields above set.
                        searchMsgData.add(conversation);
                    }
                    // Both branches post message 1, so the footer is refreshed even when a page
                    // fails.
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(1);
                }
                return null;
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String s) {

            }
        });
    }

    /**
     * Reads the search parameters from the Intent and builds the list with a header above the rows
     * and a footer below them.
     */
    private void initView() {
        Intent intent = getIntent();

        targetId = intent.getStringExtra("targetId");

        String count = intent.getStringExtra("count");
        keyword = intent.getStringExtra("keyword");
        String category = intent.getStringExtra("category");
        // The category extra must hold an integer string. If it is missing or not a number,
        // Integer.parseInt throws and onCreate fails.
        conversationType = Conversation.ConversationType.setValue(Integer.parseInt(category));
        headTitle = intent.getStringExtra("title");
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(headTitle);

        findViewById(R.id.iv_back).setOnClickListener(this);

        ListView listView = (ListView) findViewById(R.id.listview);

        View view = initHeadView(count, keyword);
        listView.addHeaderView(view);
        adapter = new MessageAdapter(headTitle);
        listView.setAdapter(adapter);

        // The footer shows the idle label or the loading label with its spinner. The handler and
        // the two status methods switch between these states.
        loadfootview = View.inflate(this, R.layout.listview_footer, null);
        listView.addFooterView(loadfootview);
        listview_foot_more = (TextView) loadfootview
                .findViewById(R.id.listview_foot_more);
        listview_foot_progress = loadfootview
                .findViewById(R.id.listview_foot_progress);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // List positions count the header, so rows sit at 1 to getCount() and the footer at
            // getCount()+1. With 10 rows, a last visible position of 10 or 11 triggers a load, but
            // only once the touch scroll has ended, no load is running and more pages may exist.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 如果正在加载，则不再启动其他线程加载。
                if (!isLoading && view.getLastVisiblePosition() >= adapter.getCount()
                        && scrollState != SCROLL_STATE_TOUCH_SCROLL
                        && hasMoreMessage) {
                    loadingProgressStatus();
                    isLoading = true;
                    // The page number is raised before initData reads it on the worker thread.
                    pageNumber++;
                    initData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

    }

    /**
     * The idle footer: the pull label is shown and the spinner is hidden.
     */
    private void normalProgressStatus() {
        loadfootview.setVisibility(View.VISIBLE);
        listview_foot_more.setText(LanguageUtil.getText(MessageSearchResultActivity.this,"pull_to_refresh_footer_pull_label"));
        listview_foot_progress.setVisibility(View.INVISIBLE);
    }

    /**
     * The loading footer: the spinner is shown while a page is fetched.
     */
    private void loadingProgressStatus() {
        loadfootview.setVisibility(View.VISIBLE);
        listview_foot_more.setText(LanguageUtil.getText(MessageSearchResultActivity.this,"load_ing"));
        listview_foot_progress.setVisibility(View.VISIBLE);
    }

    /**
     * The count comes from the Intent, not from the rows loaded, so it shows the total before
     * every page is present.
     */
    private View initHeadView(String count, String keyword) {
        View view = View.inflate(this, R.layout.search_result_head, null);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        TextView tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
        TextView tv_tip3 = (TextView) view.findViewById(R.id.tv_tip3);
        tv_tip3.setText(LanguageUtil.getText(activity, "related_record"));
        tv_count.setText(count + " " + LanguageUtil.getText(activity, "total_msg_search"));
        tv_keyword.setText("\"" + keyword + "\"");
        // setPadding takes raw pixels, so the spacing is not scaled for screen density.
        view.setPadding(10, 17, 0, 15);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Opens the conversation the results came from, positioned for the tapped message. If the main
     * conversation list holds this conversation, its own item-click listener is reused; otherwise
     * the conversation is opened directly.
     */
    private void clickMessageItem(ConversationListAdapter conversationAdapter, View v, Conversation conversation) {
        // The sent time and search mode are stored in RongContext before the conversation opens,
        // so the opened screen can find them.
        RongContext.getInstance().setClickMessageSenttimeforSearchMode(conversation.getSentTime());
        RongContext.getInstance().setSearchMode(true);
        // A result of -1 means the main list does not contain this conversation, which leads to
        // the direct-open path below.
        int conversationPosition = conversationAdapter.findPosition(conversationType, targetId);
        if (conversationPosition > -1) {// 通过onItemClick监听来激活 相关事件
            conversationAdapter.getmOnItemClickListener().onItemClick(v, conversationPosition);
        } else {
            // 打开点击的会话过程中，判断此人的在线状态
            if (conversationType == Conversation.ConversationType.PRIVATE) {
                // The online-status request is made only for private chats in the Openfire module,
                // when the target does not start with "private_" and the online_state flag is set.
                // Any exception it throws is printed and ignored.
                if (Constants.isOpenfireModule && !targetId.startsWith("private_")) {
                    try {
                        List<String> userIds = new ArrayList<>();
                        userIds.add(this.targetId);
                        if (Constants.online_state) {
                            MessageUtils.getUserOnlineStatus(userIds);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // In the Openfire module, opening goes through initClickConversation on a worker task.
            // Otherwise RongIM starts the conversation on this thread.
            if (Constants.isOpenfireModule) {
                try {
                    initClickConversation(conversationType, targetId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                RongIM.getInstance().startConversation(activity, conversationType, targetId, headTitle);

            }
        }
    }

    /**
     * 点击会话
     *
     * @param category
     * @param targetId
     */
    private void initClickConversation(final Conversation.ConversationType category, final String targetId) {
        // Runs with a loading text. For discussion chats, it first makes sure the discussion
        // exists in the message database and then starts the conversation.
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "load_ing"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (category == Conversation.ConversationType.DISCUSSION) {
                    MessageDatabaseManager.getInstance().getDiscussionIfNotExist(targetId);
                }
                RongIM.getInstance().startConversation(activity, category, targetId, headTitle);
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        }, false, true);
    }

    class ViewHolder {
        TextView title;
        AsyncImageView chatIcon;
        TextView messageTip;
        TextView tv_time;
    }

    /**
     * Shows searchMsgData, but only up to shownCount rows, which the handler updates on the main
     * thread.
     */
    class MessageAdapter extends BaseAdapter {
        private String headTitle;
        // The rows the list was told of: the search adds to searchMsgData on its worker thread, the handler tells the list.
        private int shownCount;

        public MessageAdapter(String headTitle) {
            this.headTitle = headTitle;
        }

        @Override
        public int getCount() {
            return shownCount;
        }

        @Override
        public Object getItem(int position) {
            return searchMsgData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view;

            // Rows are recycled: a new row is inflated only when no convertView is passed, and its
            // views are cached in a ViewHolder in the row's tag.
            if (convertView == null) {
                vh = new ViewHolder();
                view = View.inflate(MessageSearchResultActivity.this, R.layout.search_result_item, null);
                vh.chatIcon = (AsyncImageView) view.findViewById(R.id.async_icon);
                vh.title = (TextView) view.findViewById(R.id.tv_title);
                vh.messageTip = (TextView) view.findViewById(R.id.tv_content);
                vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            final Conversation conversation = searchMsgData.get(position);
            String pullConversationContent = conversation.getPullConversationContent();
            // Any exception while filling a row is printed, and the row is still returned,
            // possibly half filled.
            try {
                vh.title.setText(conversation.getConversationTitle());
                // The message text is shown with the keyword highlighted in the blue color
                // resource.
                vh.messageTip.setText(MessageUtils.matcherSearchTitle(getResources().getColor(R.color.blue),
                        pullConversationContent, keyword));
                String portraitUrl = conversation.getPortraitUrl();
                // The fallback portrait depends on the screen's conversation type, not on the row,
                // so every row gets the same default image.
                if (Conversation.ConversationType.PRIVATE == conversationType) {
                    vh.chatIcon.setAvatar(portraitUrl, R.drawable.rc_default_portrait);
                } else {
                    vh.chatIcon.setAvatar(portraitUrl, R.drawable.rc_default_discussion_portrait);
                }
                // 取会话的时间
                long sendTime = conversation.getSentTime();
                String time = RongDateUtils.getConversationListFormatDate(new Date(sendTime));
                vh.tv_time.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without permission to create chats, a tap only shows a toast.
                    if (!Constants.create_chat) {
                        Toast.makeText(activity, LanguageUtil.getText(activity, "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
                    // Taps do nothing when RongContext has no conversation list adapter, because
                    // clickMessageItem needs it to find or open the conversation.
                    if (conversationListAdapter != null) {
                        int count = conversationListAdapter.getItemCount();
                        int position = 0;
                        for (int index = 0; index < count; index++) {
                            // 通过targetId 找到position
                            if (conversationListAdapter.getItem(index).getConversationTargetId().equalsIgnoreCase(targetId)) {
                                position = index;
                                break;
                            }
                        }
                        clickMessageItem(conversationListAdapter, v, conversation);
                    }
                }
            });
            return view;
        }
    }
}
