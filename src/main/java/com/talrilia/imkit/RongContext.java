/*
 * Holds the process-wide state of the chat UI layer in one ContextWrapper instance, created by
 * init or lazily by getInstance. Construction sets up the notification-status cache, a
 * single-thread executor, emoji, notification and sound helpers, the image loader, a private
 * preferences file and a background handler thread. init also runs initRegister, which fills the
 * conversation-template and input-provider registries. Other components share the registries,
 * listeners, feature flags and caches through getters and setters, and
 * getRegisteredExtendProviderList filters the per-type input provider lists against those flags on
 * every call. Executor tasks, send-count database updates and notification-status lookups each run
 * on their own thread or looper.
 */
package com.talrilia.imkit;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.common.RLog;
import de.greenrobot.event.EventBus;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talrilia.imkit.cache.RongCache;
import com.talrilia.imkit.model.ConversationInfo;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.ConversationProviderTag;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.ProviderTag;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.notification.MessageCounter;
import com.talrilia.imkit.notification.MessageSounder;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.AndroidEmoji;
import com.talrilia.imkit.utils.RongAuthImageDownloader;
import com.talrilia.imkit.widget.BounceCircle;
import com.talrilia.imkit.widget.RoundNumber;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.imkit.widget.provider.DiscussionConversationProvider;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;
import com.talrilia.imkit.widget.provider.FileInputProvider;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.imkit.widget.provider.ImageInputProvider;
import com.talrilia.imkit.widget.provider.InputProvider;
import com.talrilia.imkit.widget.provider.LocationInputProvider;
import com.talrilia.imkit.widget.provider.MiConversationInputProvider;
import com.talrilia.imkit.widget.provider.NoticeInputProvider;
import com.talrilia.imkit.widget.provider.PrivateConversationProvider;
import com.talrilia.imkit.widget.provider.RedPacketMsgInputProvider;
import com.talrilia.imkit.widget.provider.ShakeExtendProvider;
import com.talrilia.imkit.widget.provider.TextInputProvider;
import com.talrilia.imkit.widget.provider.VoiceInputProvider;
import com.talrilia.push.notification.RongNotificationManager;
import com.talrilia.voice.SwVoiceInputProvider;
import com.talrilia.voice.SwVoiceMeetingInputProvider;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * Singleton context for the chat UI; the static sContext field holds the one instance that init
 * and getInstance hand out, and every registry below lives on that instance.
 */
public class RongContext extends ContextWrapper {

    private static final String TAG = "RongContext";

    /**
     * Protected so that instances come from init or getInstance. Field initializers such as the
     * main-looper handler, the message counter and the registry maps run before this body.
     * initCache runs before the executor is created, and the image loader gets whatever
     * getDefaultConfig returns, which is null if building the disk cache throws IOException.
     */
    protected RongContext(Context base) {
        super(base);
        initCache();
        executorService = Executors.newSingleThreadExecutor();
        AndroidEmoji.init(getApplicationContext());
        RongNotificationManager.getInstance().init(this);
        MessageSounder.init(getApplicationContext());
        ImageLoader.getInstance().init(getDefaultConfig(getApplicationContext()));
        // Opens the private "message_fw" preferences file and keeps it in the public
        // sharedPreferences field, so other classes can read and write it without opening the file
        // again.
        sharedPreferences = base.getSharedPreferences("message_fw", Context.MODE_PRIVATE);
        // The thread is started before getLooper is called, because HandlerThread only prepares
        // its looper after start; readQueue then runs posted work in post order on that thread.
        HandlerThread handlerThread = new HandlerThread("read_unread");
        handlerThread.start();
        readQueue = new Handler(handlerThread.getLooper());
    }

    /**
     * Adds one unread-count request entry per base user id and starts the polling timer when the
     * first entry arrives. The list instance created on the first call is the one passed to
     * MessageUtils.initAndStartTimer, and later entries are added to that same instance. After
     * clearTimerData the list is null again, so the next call starts over.
     */
    public void addTimerData(Context context, String count_type, String count_cycle, String agentid, String tenant_corpid, String basic_user_id) {
        if (reqSystemChatUnread != null) {
            for (Map<String, String> map1 : reqSystemChatUnread) {
                // Duplicates are judged by base user id alone; a second call for the same user
                // with other count values is dropped. A null basic_user_id throws here once the
                // list holds entries.
                if (basic_user_id.equals(map1.get("base_user_id"))) {
                    return;
                }
            }

            Map<String, String> map = new HashMap<>();
            map.put("count_type", count_type);
            map.put("count_cycle", count_cycle);
            map.put("agentid", agentid);
            map.put("tenant_corpid", tenant_corpid);
            map.put("base_user_id", basic_user_id);
            reqSystemChatUnread.add(map);
        } else {
            // First entry since creation or since clearTimerData: there is nothing to compare
            // against, so no duplicate check is needed, and this is the only branch that can start
            // a timer.
            reqSystemChatUnread = new CopyOnWriteArrayList<>();
            Map<String, String> map = new HashMap<>();
            map.put("count_type", count_type);
            map.put("count_cycle", count_cycle);
            map.put("agentid", agentid);
            map.put("tenant_corpid", tenant_corpid);
            map.put("base_user_id", basic_user_id);
            reqSystemChatUnread.add(map);
            // The timer is started only when none exists, so an earlier timer that was never
            // cancelled is not replaced.
            if (ChatUnreadTimer == null)
                ChatUnreadTimer = MessageUtils.initAndStartTimer(context, reqSystemChatUnread, ChatUnreadTimer);
        }
    }

    /**
     * Empties and drops the request list and cancels the timer. Setting both to null is what lets
     * the next addTimerData build a new list and start a new timer.
     */
    public void clearTimerData() {
        try {
            if (reqSystemChatUnread != null) {
                reqSystemChatUnread.clear();
                reqSystemChatUnread = null;
            }
            if (ChatUnreadTimer != null) {
                ChatUnreadTimer.cancel();
                ChatUnreadTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getClickMessageSenttimeforSearchMode() {
        return clickMessageSenttimeforSearchMode;
    }

    public void setClickMessageSenttimeforSearchMode(long clickMessageSenttimeforSearchMode) {
        this.clickMessageSenttimeforSearchMode = clickMessageSenttimeforSearchMode;
    }

    public RoundNumber getMain_unread() {
        return main_unread;
    }

    public void setMain_unread(RoundNumber main_unread) {
        this.main_unread = main_unread;
    }

    /**
     * Timer returned by MessageUtils.initAndStartTimer; non-null only between the first
     * addTimerData and clearTimerData.
     */
    private Timer ChatUnreadTimer;

    /**
     * Copy-on-write list, so code iterating over it does not throw ConcurrentModificationException
     * while addTimerData appends entries.
     */
    private CopyOnWriteArrayList<Map<String, String>> reqSystemChatUnread;

    /**
     * Handler on the "read_unread" thread; updateMessageSendCountTip posts database work here so
     * it runs off the main thread, one task at a time.
     */
    private final Handler readQueue;

    public SharedPreferences sharedPreferences;

    public boolean isSearchMode() {
        return isSearchMode;
    }

    public void setSearchMode(boolean searchMode) {
        isSearchMode = searchMode;
    }

    private boolean isSearchMode;

    /**
     * Returns the live map, not a copy, so callers that change it change the shared state.
     */
    public Map<String, Long> getCacheSyncDiscussionMember() {
        return cacheSyncDiscussionMember;
    }

    private Map<String, Long> cacheSyncDiscussionMember = new HashMap<>();

    public String getCurrentTargetId() {
        return currentTargetId;
    }

    public void setCurrentTargetId(String currentTargetId) {
        this.currentTargetId = currentTargetId;
    }

    private String currentTargetId;

    public Boolean getUnreadPopisTouchable() {
        return unreadPopisTouchable;
    }

    public void setUnreadPopisTouchable(Boolean unreadPopisTouchable) {
        this.unreadPopisTouchable = unreadPopisTouchable;
    }

    /**
     * Starts as true; being a Boolean, it can also be set to null by callers.
     */
    private Boolean unreadPopisTouchable = true;

    private RoundNumber main_unread;

    public RongIM.CreateGroupSettingListener getmCreateGroupSettingListener() {
        return mCreateGroupSettingListener;
    }

    public void setmCreateGroupSettingListener(RongIM.CreateGroupSettingListener mCreateGroupSettingListener) {
        this.mCreateGroupSettingListener = mCreateGroupSettingListener;
    }

    private RongIM.CreateGroupSettingListener mCreateGroupSettingListener;

    public BounceCircle getCircle() {
        return circle;
    }

    public void setEnableRedpacket(String enableRedpacket) {
        this.enableRedpacket = enableRedpacket;
    }

    public String getEnableRedpacket() {
        return enableRedpacket;
    }

    public String getEnableVideo() {
        return enableVideo;
    }

    public void setEnableVideo(String enableVideo) {
        this.enableVideo = enableVideo;
    }

    /**
     * Read as text: getRegisteredExtendProviderList treats only the exact string "true" as
     * enabled, so null or any other value hides the matching providers.
     */
    private String enableRedpacket;
    private String enableVideo;


    public void setCircle(BounceCircle circle) {
        this.circle = circle;
    }

    public String getCurrentServiceUrl() {
        return currentServiceUrl;
    }

    public void setCurrentServiceUrl(String currentServiceUrl) {
        this.currentServiceUrl = currentServiceUrl;
    }

    public ConversationListAdapter getConversationListAdapter() {
        return conversationListAdapter;
    }

    public void setConversationListAdapter(ConversationListAdapter conversationListAdapter) {
        this.conversationListAdapter = conversationListAdapter;
    }

    public List<Message> getCheckedMessages() {
        return checkedMessages;
    }

    public void setCheckedMessages(List<Message> checkedMessages) {
        this.checkedMessages = checkedMessages;
    }

    private String currentServiceUrl;

    private BounceCircle circle;
    public Map<String, String> SearchMessageIQCache = new HashMap<>();

    public Map<String, Map<Long, String>> withdrawCache = new HashMap<>();

    public boolean DbIsNull = false;

    /**
     * Fixed tag strings that callers use as keys when they mark search results.
     */
    public final String MessageContainsSearchTag = "MessageContainsIQ";
    public final String GroupTitleContainsSearchTag = "GroupTitleContainsIQ";

    private EventBus mBus = EventBus.getDefault();

    private static RongContext sContext;

    /**
     * Message templates and their ProviderTag annotations, both keyed by the MessageContent class
     * named in the annotation and filled together by registerMessageTemplate.
     */
    private Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> mTemplateMap = new HashMap<>();
    private Map<Class<? extends MessageContent>, ProviderTag> mProviderMap = new HashMap<>();


    /**
     * Conversation providers and their tags keyed by the conversationType string of the
     * ConversationProviderTag annotation; registerConversationTemplate writes both maps, and
     * getConversationProviderTag checks the first before reading the second.
     */
    private Map<String, IContainerItemProvider.ConversationProvider> mConversationProviderMap = new HashMap<>();
    private Map<String, ConversationProviderTag> mConversationTagMap = new HashMap<>();

    /**
     * Whether each conversation type name is gathered into one list entry; names that are missing
     * read as false.
     */
    private Map<String, Boolean> mConversationTypeStateMap = new HashMap<>();

    private MessageCounter mCounterLogic = new MessageCounter(this);

    /**
     * Key strings of the conversations currently open, kept in opening order without duplicates by
     * registerConversationInfo.
     */
    private List<String> mCurrentConversationList = new ArrayList<>();

    /**
     * Extension input providers per conversation type. initRegister creates lists only for PRIVATE
     * and DISCUSSION, and the add, reset and remove methods ignore any type without a list.
     */
    private Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> mExtendProvider = new HashMap<>();
    private InputProvider.MainInputProvider mPrimaryProvider;
    private InputProvider.MainInputProvider mSecondaryProvider;
    private InputProvider.MainInputProvider mMenuProvider;
    private RongIM.ConversationBehaviorListener mConversationBehaviorListener;
    private RongIM.ConversationListBehaviorListener mConversationListBehaviorListener;
    private RongIM.OnSelectMemberListener mMemberSelectListener;
    private RongIM.OnSendMessageListener mOnSendMessageListener;
    private RongIM.UserInfoProvider mUserInfoProvider;
    private UserInfo mCurrentUserInfo;
    private boolean isUserInfoAttached;
    /**
     * Handler bound to the main looper; notification-status lookups are posted here so the client
     * call is made from the main thread.
     */
    Handler mHandler = new Handler(getMainLooper());
    /**
     * Single-thread executor: runnables passed to executorBackground run one after another in
     * submission order.
     */
    private ExecutorService executorService;


    /**
     * Snapshot of conversations built from the list adapter by freshConversationsCacheData; public
     * and shared with other classes.
     */
    public List<Conversation> conversationCacheData;
    private boolean isShowUnreadMessageState;
    private boolean isShowNewMessageState;
    private ConversationListAdapter conversationListAdapter;
    public RongCache<String, Conversation.ConversationNotificationStatus> mNotificationCache;
    private String mAppKey;
    private IContainerItemProvider.MessageProvider mDefaultTemplate;
    private List<Message> checkedMessages;

    public String currentFocusConversationId = "0";

    /**
     * Copy-on-write so readers can iterate while message ids are added or removed.
     */
    public CopyOnWriteArrayList<String> CacheMessageId = new CopyOnWriteArrayList<>();
    public boolean shouldUpDataAtMessageCache = true;


    /**
     * Feature switches with their starting values; chatFile is also read by
     * getRegisteredExtendProviderList to hide the file provider.
     */
    private boolean chatPhoto = true;
    private boolean chatFile = true;
    private boolean chatFileReceive = true;
    private boolean file_preview = false;
    private String file_preview_types = "";

    /**
     * Per-conversation flag caches; the getters below return these live maps, not copies.
     */
    private Map<String, Boolean> cacheDisableGroupMsgRead = new HashMap<>();

    private int readStateLimit = -1;

    private Map<String, Boolean> cacheGroupNoTalk = new HashMap<>();
    private Map<String, Discussion> cacheDiscussInfo = new HashMap<>();

    private long clickMessageSenttimeforSearchMode = 0l;

    private boolean app_webview_more = true;

    private boolean app_preview_more = false;

    private boolean forbid_download_preview = false;

    public Map<String, Discussion> getCacheDiscussInfo() {
        return cacheDiscussInfo;
    }

    public int getReadStateLimit() {
        return this.readStateLimit;
    }

    public void setReadStateLimit(int readStateLimit) {
        this.readStateLimit = readStateLimit;
    }

    public Map<String, Boolean> getCacheGroupNoTalk() {
        return cacheGroupNoTalk;
    }

    public Map<String, Boolean> getCacheDisableGroupMsgRead() {
        return cacheDisableGroupMsgRead;
    }

    public boolean isChatPhoto() {
        return chatPhoto;
    }

    public void setChatPhoto(boolean chatPhoto) {
        this.chatPhoto = chatPhoto;
    }

    public boolean isChatFile() {
        return chatFile;
    }

    public void setChatFile(boolean chatFile) {
        this.chatFile = chatFile;
    }

    public boolean isChatFileReceive() {
        return chatFileReceive;
    }

    public void setChatFileReceive(boolean chatFileReceive) {
        this.chatFileReceive = chatFileReceive;
    }

    public boolean isFile_preview() {
        return file_preview;
    }

    public void setFile_preview(boolean file_preview) {
        this.file_preview = file_preview;
    }

    public String getFile_preview_types() {
        return file_preview_types;
    }

    public void setFile_preview_types(String file_preview_types) {
        this.file_preview_types = file_preview_types;
    }

    /**
     * Checks whether a file extension appears in the comma-separated list from
     * getFile_preview_types, ignoring case. For example, types "pdf,docx" and name "PDF" give
     * true. Entries are not trimmed, so "pdf, docx" does not match "docx". With preview off or an
     * empty list the answer is false.
     */
    public boolean isCanFilePre(String name) {
        try {
            if (this.file_preview) {
                String file_pre_types = getFile_preview_types();
                if (!TextUtils.isEmpty(file_pre_types)) {
                    // Arrays.asList over the split result gives a fixed-size list, which is enough
                    // here because it is only searched.
                    List<String> types = Arrays.asList(file_pre_types.toLowerCase().split(","));
                    return types.contains(name.toLowerCase());
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean isApp_webview_more() {
        return app_webview_more;
    }

    public void setApp_webview_more(boolean app_webview_more) {
        this.app_webview_more = app_webview_more;
    }

    public boolean isApp_preview_more() {
        return app_preview_more;
    }

    public void setApp_preview_more(boolean app_preview_more) {
        this.app_preview_more = app_preview_more;
    }

    public boolean isForbid_download_preview() {
        return forbid_download_preview;
    }

    public void setForbid_download_preview(boolean forbid_download_preview) {
        this.forbid_download_preview = forbid_download_preview;
    }

    public Map<String, Boolean> forceBlockNotifyCache = new HashMap<>();

    /**
     * Rebuilds conversationCacheData from the rows the conversation list adapter currently shows,
     * turning each UIConversation into a Conversation. The cache must already hold data and the
     * adapter must be set; otherwise nothing changes, so a cache that is null or empty is never
     * filled here.
     */
    public void freshConversationsCacheData() {
        if (conversationCacheData != null && !conversationCacheData.isEmpty()) {
            if (conversationListAdapter != null) {
                // Clears before rebuilding, so the cache ends up in adapter order with no leftover
                // entries.
                conversationCacheData.clear();
                int count = conversationListAdapter.getItemCount();
                for (int i = 0; i < count; i++) {
                    UIConversation uiConversation = conversationListAdapter.getItem(i);

                    // Force-top rows are left out, so every Conversation built below carries false
                    // for isforceTop.
                    if (uiConversation.isIsforceTop()) {
                        continue;
                    }

                    Conversation conversation = new Conversation();
                    conversation.setIsforceTop(uiConversation.isIsforceTop());
                    conversation.setReceivedStatus(uiConversation.getReceivedStatus());
                    conversation.setLatestMessage(uiConversation.getMessageContent());
                    conversation.setUnreadMessageCount(uiConversation.getUnReadMessageCount());
                    conversation.setSentTime(uiConversation.getUIConversationTime());
                    conversation.setConversationTitle(uiConversation.getUIConversationTitle());
                    // The icon URI and the conversation content are stored as strings; a null
                    // value stays null instead of being turned into text.
                    conversation.setPortraitUrl(uiConversation.getIconUrl() != null ? uiConversation.getIconUrl().toString() : null);
                    conversation.setConversationType(uiConversation.getConversationType());
                    conversation.setTop(uiConversation.isTop());
                    conversation.setSentStatus(uiConversation.getSentStatus());
                    conversation.setTargetId(uiConversation.getConversationTargetId());
                    conversation.setSenderUserId(uiConversation.getConversationSenderId());
                    conversation.setLatestMessageId(uiConversation.getLatestMessageId());
                    conversation.setDraft(uiConversation.getDraft());
                    conversation.setPullConversationContent(uiConversation.getConversationContent() != null ? uiConversation.getConversationContent().toString() : null);

                    conversationCacheData.add(conversation);
                }
            }
        }
    }

    /**
     * Static, so the permission listener is shared across instances and outlives any single
     * RongContext.
     */
    private static RongIM.RequestPermissionsListener mRequestPermissionsListener;

    /**
     * 初始化方法
     *
     * @param context Application Context.
     */
    public static void init(Context context) {
        // Only the first call builds the instance and registers providers; later calls are ignored
        // even if they pass another context.
        if (sContext == null) {
            sContext = new RongContext(context);
            sContext.initRegister();
        }
    }

    /**
     * 获取RongContext实例
     *
     * @return RongContext实例.
     */
    public static RongContext getInstance() {
        // Lazy path for callers that run before init: the instance is built from the application
        // object, but initRegister is not run, so the template and provider registries start empty
        // on this path.
        if (sContext == null)
            sContext = new RongContext(WeaverApplication.application);
        return sContext;
    }

    /**
     * Imageloader 初始化
     *
     * @param context Application Context
     * @return ImageLoaderConfiguration
     */
    private ImageLoaderConfiguration getDefaultConfig(Context context) {
        // Gives the image memory cache one eighth of the maximum heap; for example a 256 MB heap
        // yields a cache of 32 MB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        // 获取缓存路径
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                context.getPackageName() + "/cache/image/");
        ImageLoaderConfiguration config = null;
        try {
            // Three loader threads at lowered priority, one cached size per image in memory, an
            // LRU disk cache with MD5 file names in the package's image directory, and simple
            // default display options.
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(memoryCacheSize))
                    .diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 0))
                    .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 10 * 1000))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new RongAuthImageDownloader(RongContext.this))
                    .build();
            /**
             * 是否写log
             */
            L.writeLogs(false);

        } catch (IOException e) {
            // If the disk cache cannot be created, the whole configuration is dropped and null is
            // returned.
            return null;
        }
        return config;
    }

    /**
     * 初始化provider
     */
    private void initRegister() {

        // Gather states are registered first, then the private and discussion conversation
        // templates, then the input providers. sContext is already set by init when this runs.
        registerDefaultConversationGatherState();
        registerConversationTemplate(new PrivateConversationProvider());

        registerConversationTemplate(new DiscussionConversationProvider());

        // These three instances are kept in fields so that the getters can return them, and the
        // image and location providers are shared by both extension lists.
        mVoiceInputProvider = new VoiceInputProvider(sContext);
        mImageInputProvider = new ImageInputProvider(sContext);
        mLocationInputProvider = new LocationInputProvider(sContext);
        // Text is the primary input (index 0) and voice the secondary input (index 1); see
        // setPrimaryInputProvider and setSecondaryInputProvider.
        setPrimaryInputProvider(new TextInputProvider(sContext));
        setSecondaryInputProvider(mVoiceInputProvider);

        // One file provider and one red packet provider are shared by the private and discussion
        // lists, so both lists hold the same instances.
        InputProvider.ExtendProvider fileInputProvider = new FileInputProvider(sContext);
        InputProvider.ExtendProvider redPacketInputProvider = new RedPacketMsgInputProvider(sContext);
        // Private chat starts with five providers: image, location, file, red packet and voice
        // call. getRegisteredExtendProviderList relies on at least three entries when it inserts
        // the shake provider at index 3.
        List<InputProvider.ExtendProvider> ep = new ArrayList<>();
        ep.add(mImageInputProvider);
        ep.add(mLocationInputProvider);
        ep.add(fileInputProvider);
        ep.add(redPacketInputProvider);
        ep.add(new SwVoiceInputProvider(sContext));

        // Discussion chat uses the same first four providers, followed by a notice provider and a
        // voice meeting provider instead of the one-to-one voice provider.
        List<InputProvider.ExtendProvider> epDiscussion = new ArrayList<>();
        epDiscussion.add(mImageInputProvider);
        epDiscussion.add(mLocationInputProvider);
        epDiscussion.add(fileInputProvider);
        epDiscussion.add(redPacketInputProvider);
        epDiscussion.add(new NoticeInputProvider(sContext));
        epDiscussion.add(new SwVoiceMeetingInputProvider(sContext));

        // Separate list objects per type, so adding or removing a provider for one type does not
        // change the other list.
        mExtendProvider.put(Conversation.ConversationType.PRIVATE, ep);
        mExtendProvider.put(Conversation.ConversationType.DISCUSSION, epDiscussion);
    }

    VoiceInputProvider mVoiceInputProvider;
    ImageInputProvider mImageInputProvider;
    LocationInputProvider mLocationInputProvider;
    /**
     * Nothing in this class assigns this field, so getVoIPInputProvider returns whatever another
     * class has stored in it, or null.
     */
    InputProvider.ExtendProvider mVoIPInputProvider;

    /**
     * 获取 VoiceInputProvider
     *
     * @return VoiceInputProvider
     */
    public VoiceInputProvider getVoiceInputProvider() {
        return mVoiceInputProvider;
    }

    /**
     * 获取 ImageInputProvider
     *
     * @return ImageInputProvider
     */
    public ImageInputProvider getImageInputProvider() {
        return mImageInputProvider;
    }

    /**
     * 获取 LocationInputProvider
     *
     * @return LocationInputProvider
     */
    public LocationInputProvider getLocationInputProvider() {
        return mLocationInputProvider;
    }

    /**
     * 获取 VoIPInputProvider
     *
     * @return InputProvider
     */
    public InputProvider.ExtendProvider getVoIPInputProvider() {
        return mVoIPInputProvider;
    }

    /**
     * Builds the notification-status cache, whose obtainValue loads a status through RongIM for a
     * "type+target" key string.
     */
    private void initCache() {
        mNotificationCache = new RongCacheWrap<String, Conversation.ConversationNotificationStatus>(this, 300) {
            // Keys with a lookup still in flight; used to avoid starting a second request for the
            // same key.
            Vector<String> mRequests = new Vector<>();
            Conversation.ConversationNotificationStatus notificationStatus = null;

            @Override
            public Conversation.ConversationNotificationStatus obtainValue(final String key) {

                // Empty or null keys are not looked up.
                if (TextUtils.isEmpty(key))
                    return null;

                // Checking and adding under one lock keeps two threads from both starting a
                // request for the same key.
                synchronized (mRequests) {
                    if (mRequests.contains(key))
                        return null;
                    mRequests.add(key);
                }
                // The client call is posted to the main looper, so obtainValue returns right away
                // without waiting for it.
                RongContext.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ConversationKey conversationKey = ConversationKey.obtain(key);
                        // If the key string cannot be parsed, the task ends here without removing
                        // the key from mRequests, so later requests for that key return null at
                        // once.
                        if (conversationKey == null)
                            return;
                        RongIM.getInstance().getConversationNotificationStatus(conversationKey.getType(), conversationKey.getTargetId(), new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                            @Override
                            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                                // Clears the in-flight mark, stores the status, and posts a
                                // ConversationNotificationEvent so views can refresh when the
                                // value arrives after the first null answer.
                                mRequests.remove(key);
                                put(key, conversationNotificationStatus);
                                getContext().getEventBus().post(new Event.ConversationNotificationEvent(conversationKey.getTargetId(), conversationKey.getType(), conversationNotificationStatus));
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                                // On error only the in-flight mark is cleared, so a later lookup
                                // can try again.
                                mRequests.remove(key);
                            }
                        });
                    }
                });

                // This field is not assigned in the code shown, so a cache miss returns null right
                // away; the real status reaches the cache through put in onSuccess.
                return notificationStatus;
            }
        };


    }

    //--------------------------供外部调用方法---------------------------

    /**
     * 获取会话Provider，可以根据type得到
     *
     * @param conversationType 会话类型
     * @return 会话Template。
     */
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String conversationType) {
        // Returns null for a type that has not been registered; getConversationProviderTag throws
        // in that case instead.
        return mConversationProviderMap.get(conversationType);
    }

    /**
     * 获取会话Provider标签，用于获取包括title，icon等公共信息。
     *
     * @param conversationType 会话类型
     * @return 会话模板。
     */
    public ConversationProviderTag getConversationProviderTag(String conversationType) {
        // Membership is checked in the provider map and the tag is then read from the tag map;
        // registerConversationTemplate always fills both together.
        if (mConversationProviderMap.containsKey(conversationType))
            return mConversationTagMap.get(conversationType);
        else {
            throw new RuntimeException("the conversation type hasn't been registered!");
        }
    }

    /**
     * 获取EventBus对象。
     *
     * @return EventBus.
     */
    public EventBus getEventBus() {
        return mBus;
    }


    /**
     * 获取 MessageCounterLogic 对象。
     *
     * @return MessageCounterLogic .
     */
    public MessageCounter getMessageCounterLogic() {
        return mCounterLogic;
    }

    /**
     * 注册所有ContainerItemProvider 。
     *
     * @param provider 对应会话类型的ConversationProvider。
     */
    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {

        // The type key comes from the provider class's ConversationProviderTag annotation.
        // Registering a second provider for the same type replaces the first.
        ConversationProviderTag conversationProviderTag = provider.getClass().getAnnotation(ConversationProviderTag.class);

        if (conversationProviderTag == null)
            throw new RuntimeException("No ConversationProviderTag added with your provider!");

        mConversationProviderMap.put(conversationProviderTag.conversationType(), provider);
        mConversationTagMap.put(conversationProviderTag.conversationType(), conversationProviderTag);
    }

    /**
     * 注册会话是否支持聚合兴。
     *
     * @param name  会话类型名称。
     * @param state 是否支持。
     */
    public void setConversationGatherState(String name, Boolean state) {
        // Null names are refused, so the map never holds a null key; a null state is accepted and
        // stored.
        if (name == null)
            throw new IllegalArgumentException("The name of the register conversation type can't be null");
        mConversationTypeStateMap.put(name, state);
    }

    /**
     * 获取会话类型是否支持聚合性。
     *
     * @param name 会话类型名称。
     * @return true, 支持。false, 不支持。
     */
    public Boolean getConversationGatherState(String name) {
        // An unknown name is logged and treated as not gathered; a name stored with a null state
        // returns null.
        if (!mConversationTypeStateMap.containsKey(name)) {
            RLog.e(TAG, "getConversationGatherState, " + name + " ");
            return false;
        } else {
            return mConversationTypeStateMap.get(name);
        }
    }

    /**
     * 注册默认的私聊和群聊的聚合属性
     */
    public void registerDefaultConversationGatherState() {
        // Both default types start ungathered; setConversationGatherState can change them later.
        setConversationGatherState(Conversation.ConversationType.PRIVATE.getName(), false);//私聊
        setConversationGatherState(Conversation.ConversationType.DISCUSSION.getName(), false);//讨论组
    }

    /**
     * 注册消息Template。
     *
     * @param provider 对应会话类型的 MessageProvider。
     */

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {

        // Like registerConversationTemplate, the key comes from the class annotation, and a later
        // provider for the same MessageContent class replaces the earlier one.
        ProviderTag messageProviderTag = provider.getClass().getAnnotation(ProviderTag.class);

        if (messageProviderTag == null)
            throw new RuntimeException("ProviderTag not def MessageContent type");

        mTemplateMap.put(messageProviderTag.messageContent(), provider);
        mProviderMap.put(messageProviderTag.messageContent(), messageProviderTag);
    }

    /**
     * 根据消息类型获取对应的MessageTemplate。
     *
     * @param messageContentClass 消息类型。
     * @return 对应消息类型的MessageTemplate。
     */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> messageContentClass) {
        return mTemplateMap.get(messageContentClass);
    }


    /**
     * 根据消息类型获取该消息的提供者规则的对象。
     *
     * @param messageContentClass 消息类型。
     * @return ProviderTag.
     */
    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> messageContentClass) {
        return mProviderMap.get(messageContentClass);
    }

    /**
     * 在后台执行方法。
     *
     * @param runnable 可运行。
     */
    public void executorBackground(Runnable runnable) {
        // Null runnables are ignored; the rest run on the single background thread in submission
        // order.
        if (runnable != null)
            executorService.execute(runnable);
    }

    public UserInfo getUserInfoFromCache(String userId) {
        // A null id returns null without asking RongUserInfoManager.
        if (userId != null)
            return RongUserInfoManager.getInstance().getUserInfo(userId);

        return null;
    }

    /**
     * Unlike getUserInfoFromCache, the id goes to RongUserInfoManager without a null check.
     */
    public Discussion getDiscussionInfoFromCache(String userId) {
        return RongUserInfoManager.getInstance().getDiscussionInfo(userId);
    }

    /**
     * 获取群通知状态。
     *
     * @param key 会话独月id。
     * @return 当前会话通知状态。
     */
    public Conversation.ConversationNotificationStatus getConversationNotifyStatusFromCache(ConversationKey key) {
        // Null keys return null; otherwise the cache may answer null the first time and start the
        // asynchronous load set up in initCache.
        if (key == null || key.getKey() == null)
            return null;
        return mNotificationCache.get(key.getKey());
    }

    /**
     * 设置会话通知状态。
     *
     * @param key    会话独月id。
     * @param status 通知状态。
     */
    public void setConversationNotifyStatusToCache(ConversationKey key, Conversation.ConversationNotificationStatus status) {
        // No null check here: a null key throws when getKey is called.
        mNotificationCache.put(key.getKey(), status);
    }

    /**
     * 获取 ConversationBehaviorListener。
     *
     * @return ConversationBehaviorListener。
     */
    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    /**
     * 设置 ConversationBehaviorListener。
     *
     * @param conversationBehaviorListener ConversationBehaviorListener。
     */
    public void setConversationBehaviorListener(RongIM.ConversationBehaviorListener conversationBehaviorListener) {
        this.mConversationBehaviorListener = conversationBehaviorListener;
    }

    /**
     * 设置群成员@时，可选择的群成员。
     *
     * @param listener RongIM.OnSelectMemberListener。
     */
    public void setOnMemberSelectListener(RongIM.OnSelectMemberListener listener) {
        this.mMemberSelectListener = listener;
    }

    /**
     * 获取 RongIM.OnSelectMemberListener。
     *
     * @return RongIM.OnSelectMemberListener。
     */
    public RongIM.OnSelectMemberListener getMemberSelectListener() {
        return mMemberSelectListener;
    }

    /**
     * 设置用户信息提供者。
     *
     * @param userInfoProvider     userInfoProvider。
     * @param isCacheUserInfo boolean。
     */
    public void setGetUserInfoProvider(RongIM.UserInfoProvider userInfoProvider, boolean isCacheUserInfo) {
        // The provider is kept on this context, while the caching flag goes to
        // RongUserInfoManager.
        this.mUserInfoProvider = userInfoProvider;
        RongUserInfoManager.getInstance().setIsCacheUserInfo(isCacheUserInfo);
    }

    /**
     * 获取目前用户信息 Provider。
     *
     * @return RongIM.UserInfoProvider
     */
    public RongIM.UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    /**
     * 添加 InputProvider.ExtendProvider。
     *
     * @param conversationType   会话类型。
     * @param extendProviderList 扩充输入区域提供者.
     */
    public void addInputExtentionProvider(Conversation.ConversationType conversationType, InputProvider.ExtendProvider[] extendProviderList) {
        // Appends to an existing per-type list; nothing happens for a null array, a null type or a
        // type without a list.
        if (extendProviderList == null || conversationType == null || !mExtendProvider.containsKey(conversationType))
            return;
        for (InputProvider.ExtendProvider entendProvider : extendProviderList) {
            mExtendProvider.get(conversationType).add(entendProvider);
        }
    }

    /**
     * 重设 InputProvider.ExtendProvider。
     *
     * @param conversationType   会话类型。
     * @param extendProviderList 扩充输入区域提供者.
     */
    public void resetInputExtentionProvider(Conversation.ConversationType conversationType, InputProvider.ExtendProvider[] extendProviderList) {
        if (conversationType == null || !mExtendProvider.containsKey(conversationType))
            return;
        // The list is cleared before the null check, so passing a null array leaves the type with
        // no extension providers.
        mExtendProvider.get(conversationType).clear();
        if (extendProviderList == null) {
            return;
        }
        for (InputProvider.ExtendProvider entendProvider : extendProviderList) {
            mExtendProvider.get(conversationType).add(entendProvider);
        }
    }

    /**
     * 添加 InputProvider.ExtendProvider。
     *
     * @param conversationType   会话类型。
     * @param extendProviderList 扩充输入区域提供者.
     */
    public void addInputExtentionProvider(Conversation.ConversationType conversationType, InputProvider.ExtendProvider extendProviderList) {
        // Single-provider version of the add above; a null provider is appended as is.
        if (conversationType == null || !mExtendProvider.containsKey(conversationType))
            return;
        mExtendProvider.get(conversationType).add(extendProviderList);
    }

    /**
     * 删除 InputProvider.ExtendProvider。
     *
     * @param conversationType 会话类型。
     * @param clazz            扩充输入区域提供者。
     */
    public void removeInputExtentionProvider(Conversation.ConversationType conversationType, Class clazz) {
        if (conversationType == null || !mExtendProvider.containsKey(conversationType))
            return;
        List<InputProvider.ExtendProvider> extendProviders = mExtendProvider.get(conversationType);
        // Iterates over a copy so that removing from the real list inside the loop does not throw
        // ConcurrentModificationException.
        List<InputProvider.ExtendProvider> extendProviders2 = new ArrayList<>();
        extendProviders2.addAll(extendProviders);
        for (InputProvider.ExtendProvider provider : extendProviders2) {
            // Matches exact class names, so subclasses of clazz stay in the list.
            if (provider.getClass().getName().equals(clazz.getName()))
                extendProviders.remove(provider);
        }
    }

    /**
     * 设置主输入区域的 InputProvider.ExtendProvider。
     *
     * @param provider 主输入区域 provider。
     */
    public void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        // The primary provider is given index 0; a null provider throws on setIndex.
        mPrimaryProvider = provider;
        mPrimaryProvider.setIndex(0);
    }

    /**
     * 设置扩充输入区域的 InputProvider.ExtendProvider。
     *
     * @param provider 扩充输入区域 provider。
     */
    public void setSecondaryInputProvider(InputProvider.MainInputProvider provider) {
        // The secondary provider is given index 1.
        mSecondaryProvider = provider;
        mSecondaryProvider.setIndex(1);
    }

    /**
     * 设置 MENU 输入区域的 InputProvider.ExtendProvider。
     *
     * @param provider MENU输入区域 provider。
     */
    public void setMenuInputProvider(InputProvider.MainInputProvider provider) {
        // Unlike the primary and secondary providers, no index is set on the menu provider.
        mMenuProvider = provider;
    }

    /**
     * 获取次要输入区域的 InputProvider.MainInputProvider。
     *
     * @return 次要输入区域 provider。
     */
    public InputProvider.MainInputProvider getSecondaryInputProvider() {
        return mSecondaryProvider;
    }

    /**
     * 根据会话类型获取拓展输入区域的 InputProvider.ExtendProvider。
     *
     * @param conversationType 会话类型。
     * @return 拓展输入区域 provider。
     */
    public List<InputProvider.ExtendProvider> getRegisteredExtendProviderList(Conversation.ConversationType conversationType) {

        // For PRIVATE this is the stored list itself, so the insertions and removals below change
        // the registry, not a copy.
        List<InputProvider.ExtendProvider> providerList = mExtendProvider.get(conversationType);
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            // The chat and shake providers are added to the stored list only when their Constants
            // flag is on. The presence scan below stops repeat calls from inserting a second copy.
            if (Constants.private_chat || Constants.can_shake) {
                boolean hasProvider = false;
                boolean haveShake = false;
                for (InputProvider.ExtendProvider provider : providerList) {
                    if (provider instanceof MiConversationInputProvider)
                        hasProvider = true;
                    else if (provider instanceof ShakeExtendProvider)
                        haveShake = true;
                }
                if (Constants.private_chat && !hasProvider) {
                    MiConversationInputProvider miConversationInputProvider = new MiConversationInputProvider(RongContext.getInstance());
                    // Inserts before the first ExtendInputProvider, or at the front when there is
                    // none. With the default list [image, location, file, red packet, voice] there
                    // is none, so the result is [chat, image, location, file, red packet, voice].
                    int insertIndex=0;//默认排在第1个
                    for(int j=0;j<providerList.size();j++){
                        if(providerList.get(j) instanceof ExtendInputProvider){//插在"高级"(ExtendInputProvider)前面
                            insertIndex=j;
                            break;
                        }
                    }
                    providerList.add(insertIndex,miConversationInputProvider);
                }
                if (Constants.can_shake && !haveShake) {
                    // Fixed position 3. With the example above the list becomes [chat, image,
                    // location, shake, file, red packet, voice]; the list needs at least three
                    // entries or add throws.
                    providerList.add(3, new ShakeExtendProvider(RongContext.getInstance()));
                }
            }
            // When a flag is off, its provider is removed from the stored list by class name, so a
            // flag switched off after being on takes effect on the next call.
            if (!Constants.private_chat || !Constants.can_shake) {
                if (!Constants.private_chat)
                    removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, MiConversationInputProvider.class);
                if (!Constants.can_shake)
                    removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ShakeExtendProvider.class);
                // removeInputExtentionProvider changes the same stored list in place; reading it
                // again returns that list.
                providerList = mExtendProvider.get(conversationType);
            }
        }
        // With file sending off, the file provider is filtered out of a copy, so the stored list
        // keeps it for when the flag comes back on.
        if (!RongContext.getInstance().isChatFile()) {
            providerList = new ArrayList<>(providerList);
            Iterator<InputProvider.ExtendProvider> iterator = providerList.iterator();
            while (iterator.hasNext()) {
                InputProvider.ExtendProvider provider = iterator.next();
                if (provider instanceof FileInputProvider) {
                    iterator.remove();
                }
            }
        }

        // Only when both flags are exactly "true" is providerList returned unfiltered; if no copy
        // was made above, callers get the stored list itself.
        if ("true".equals(enableRedpacket) && "true".equals(enableVideo)) {
            return providerList;
        } else {
            // Filters a copy: a red packet flag that is not "true" drops the red packet provider,
            // and a video flag that is not "true" drops both voice call and voice meeting
            // providers.
            List<InputProvider.ExtendProvider> providers = new ArrayList<InputProvider.ExtendProvider>();
            providers.addAll(providerList);
            for (InputProvider.ExtendProvider provider : providerList) {
                if (!"true".equals(enableRedpacket)) {
                    if (provider instanceof RedPacketMsgInputProvider) {
                        providers.remove(provider);
                    }
                }
                if (!"true".equals(enableVideo)) {
                    if (provider instanceof SwVoiceInputProvider) {
                        providers.remove(provider);
                    }
                    if (provider instanceof SwVoiceMeetingInputProvider) {
                        providers.remove(provider);
                    }
                }
            }
            return providers;
        }

    }

    /**
     * 入口类型获取主输入区域的 InputProvider.MainInputProvider。
     *
     * @return 主输入区域 provider。
     */

    public InputProvider.MainInputProvider getPrimaryInputProvider() {
        return mPrimaryProvider;
    }

    /**
     * 获取 MENU 输入区域的 InputProvider.MainInputProvider。
     *
     * @return MENU输入区域 provider。
     */
    public InputProvider.MainInputProvider getMenuInputProvider() {
        return mMenuProvider;
    }

    /**
     * 注册当前会话信息。
     *
     * @param conversationInfo 在进入会话页面时，所需打开的会话
     */
    public void registerConversationInfo(ConversationInfo conversationInfo) {
        // Adds the conversation key once; opening the same conversation twice leaves one entry,
        // and a null key is ignored.
        if (conversationInfo != null) {
            ConversationKey key = ConversationKey.obtain(conversationInfo.getTargetId(), conversationInfo.getConversationType());
            if (key != null) {
                if (!mCurrentConversationList.contains(key.getKey()))
                    mCurrentConversationList.add(key.getKey());
            }
        }
    }

    /**
     * 注销当前会话信息。
     *
     * @param conversationInfo 需要注销的会话信息.
     */
    public void unregisterConversationInfo(ConversationInfo conversationInfo) {
        if (conversationInfo != null) {
            ConversationKey key = ConversationKey.obtain(conversationInfo.getTargetId(), conversationInfo.getConversationType());
            // Removes the key string; one call is enough because registerConversationInfo never
            // stores duplicates.
            if (key != null && mCurrentConversationList.size() > 0)
                mCurrentConversationList.remove(key.getKey());
        }
    }

    /**
     * 获取用户当前会话列表。
     *
     * @return 当前会话列表.
     */
    public List<ConversationInfo> getCurrentConversationList() {
        // Rebuilds ConversationInfo objects from the stored key strings in opening order; the
        // result is a new list, so changes to it do not affect the registry.
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        int size = mCurrentConversationList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                ConversationKey key = ConversationKey.obtain(mCurrentConversationList.get(i));
                ConversationInfo conversationInfo = ConversationInfo.obtain(key.getType(), key.getTargetId());
                conversationInfoList.add(conversationInfo);
            }
        }
        return conversationInfoList;
    }

    /**
     * 获取当前地理位置的要求。
     *
     * @return 获取当前地理位置的要求。
     */
    public RongIM.LocationProvider getLocationProvider() {
        return mLocationProvider;
    }

    private RongIM.LocationProvider mLocationProvider;

    /**
     * 设置当前地理位置的要求。
     *
     * @param locationProvider 当前地理位置的要求。
     */
    public void setLocationProvider(RongIM.LocationProvider locationProvider) {
        this.mLocationProvider = locationProvider;
    }

    /**
     * 获取 OnSendMessageListener。
     *
     * @return 发送消息的监听器.
     */
    public RongIM.OnSendMessageListener getOnSendMessageListener() {
        return mOnSendMessageListener;
    }

    /**
     * 设置 OnSendMessageListener。
     *
     * @param onSendMessageListener 发送消息的监听器.
     */
    public void setOnSendMessageListener(RongIM.OnSendMessageListener onSendMessageListener) {
        this.mOnSendMessageListener = onSendMessageListener;
    }

    /**
     * 设置当前用户信息。
     *
     * @param currentUserInfo 当前用户的信息。
     */
    public void setCurrentUserInfo(UserInfo currentUserInfo) {
        // The user is always stored here, but is handed to RongUserInfoManager only when it has a
        // non-empty user id.
        this.mCurrentUserInfo = currentUserInfo;
        if (currentUserInfo != null && !TextUtils.isEmpty(currentUserInfo.getUserId())) {
            RongUserInfoManager.getInstance().setUserInfo(currentUserInfo);
        }
    }

    /**
     * 获取当前用户信息。
     *
     * @return 当前用户的信息。
     */
    public UserInfo getCurrentUserInfo() {
        return mCurrentUserInfo;
    }

    public String getToken() {
        // Reads the token from the "rc_token" preferences file under "token_value", falling back
        // to the empty default when none was saved.
        SharedPreferences sharedPreferences = RongContext.this.getSharedPreferences("rc_token", MODE_PRIVATE);
        String token = sharedPreferences.getString("token_value", "");
        return token;
    }

    /**
     * 设置用户信息附加到消息的状态。
     *
     * @param state true 附加到消息体内。false 不附加到消息体内。
     */
    public void setUserInfoAttachedState(boolean state) {
        this.isUserInfoAttached = state;
    }

    /**
     * 获取用户信息附加到消息的状态。
     *
     * @return true 附加到消息体内。false 不附加到消息体内。
     */
    public boolean getUserInfoAttachedState() {
        return isUserInfoAttached;
    }

    /**
     * 获取会话列表的监听。
     *
     * @return RongIM.ConversationListBehaviorListener. 会话列表的监听。
     */
    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return mConversationListBehaviorListener;
    }

    /**
     * 设置会话列表的监听。
     *
     * @param conversationListBehaviorListener 会话列表的监听。
     */
    public void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener conversationListBehaviorListener) {
        this.mConversationListBehaviorListener = conversationListBehaviorListener;
    }

    /**
     * 设置权限监听.
     *
     * @param listener 权限监听
     */
    public void setRequestPermissionListener(RongIM.RequestPermissionsListener listener) {
        // Stored in the static field, so it remains set even if another RongContext instance is
        // created.
        mRequestPermissionsListener = listener;
    }

    /**
     * 获取当前的权限设置。
     *
     * @return RequestPermissionsListener. 当前的权限设置。
     */
    public RongIM.RequestPermissionsListener getRequestPermissionListener() {
        return mRequestPermissionsListener;
    }

    /**
     * 保存当前 AppKey.
     *
     * @param key appKey。
     */
    public void saveAppKey(String key) {
        this.mAppKey = key;
    }

    /**
     * 获取当前的 AppKey.
     *
     * @return APPKEY。
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 是否显示未读消息数目。
     *
     * @param newMessageState true，显示。false，不显示。
     */
    public void showUnreadMessageIcon(boolean newMessageState) {
        isShowUnreadMessageState = newMessageState;
    }

    /**
     * 是否显示新消息。
     *
     * @param state true，显示。false，不显示。
     */
    public void showNewMessageIcon(boolean state) {
        isShowNewMessageState = state;
    }

    /**
     * 获取是否显示未读消息数目。
     *
     * @return true，显示。false，不显示。
     */
    public boolean getUnreadMessageState() {
        return isShowUnreadMessageState;
    }

    /**
     * 获取是否显示新消息。
     *
     * @return true，显示。false，不显示。
     */
    public boolean getNewMessageState() {
        return isShowNewMessageState;
    }

    /**
     * Queues a send-count update in the message database on the read_unread thread; updates run in
     * the order posted and block neither the caller nor the main thread. Empty message ids are
     * skipped.
     */
    public void updateMessageSendCountTip(final String msgId, final String targetId) {
        if (StringUtil.isNotEmpty(msgId)) {
            readQueue.post(new Runnable() {
                @Override
                public void run() {
                    MessageDatabaseManager.getInstance().updateMessageSendCount(msgId, targetId);
                }
            });
        }
    }

    /**
     * 根据会话类型获取title.
     *
     * @param type 会话类型。
     * @return 会话的title.
     */
    public String getGatheredConversationTitle(Conversation.ConversationType type) {
        // Picks the localized title for a gathered entry through LanguageUtil; a null type throws
        // at the switch.
        String name = "";
        switch (type) {
            case PRIVATE:
                name = LanguageUtil.getText(this, "rc_conversation_list_my_private_conversation");
                break;
            case DISCUSSION:
                name = LanguageUtil.getText(this, "rc_conversation_list_my_discussion");
                break;
            case GROUP:
                name = LanguageUtil.getText(this, "rc_conversation_list_my_group");
                break;
            case PUBLIC_SERVICE:
                name = LanguageUtil.getText(this, "rc_conversation_list_public_service");
                break;
            case CHATROOM:
                name = LanguageUtil.getText(this, "rc_conversation_list_my_chatroom");
                break;
            case CUSTOMER_SERVICE:
                name = LanguageUtil.getText(this, "rc_conversation_list_my_customer_service");
                break;
            case APP_PUBLIC_SERVICE:
                name = LanguageUtil.getText(this, "rc_conversation_list_app_public_service");
                break;
            case SYSTEM:
                name = LanguageUtil.getText(this, "rc_conversation_list_system_conversation");
                break;
            default:
                // Types outside the list print a warning to standard error, and the method returns
                // the empty starting value.
                System.err.print("It's not the default conversation type!!");
                break;
        }
        return name;
    }
}
