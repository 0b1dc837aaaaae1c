package com.talrilia.imkit.userInfoCache;

import android.net.Uri;
import android.text.TextUtils;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.cache.RongCache;
import com.talrilia.imkit.model.Event;
import com.zalmevel.platform.util.ActivityUtil;

import java.util.HashSet;
import java.util.Set;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.UserInfo;

/**
 * 用户信息和讨论组信息的内存缓存。缓存中没有时在后台查询（本地库或服务器），
 * 取到后放入缓存并通过 EventBus 发出 UserInfo / Discussion。
 */
public class RongUserInfoManager {

    private static final int CACHE_SIZE = 512;

    private static RongUserInfoManager sInstance;

    private final RongCache<String, UserInfo> mUserInfoCache = new RongCache<>(CACHE_SIZE);
    private final RongCache<String, Discussion> mDiscussionCache = new RongCache<>(CACHE_SIZE);
    private final RongCache<String, Uri> mDiscussionIconCache = new RongCache<>(CACHE_SIZE);
    private final Set<String> mRequesting = new HashSet<>();
    private boolean mIsCacheUserInfo = true;

    public static synchronized RongUserInfoManager getInstance() {
        if (sInstance == null)
            sInstance = new RongUserInfoManager();
        return sInstance;
    }

    /** 是否缓存用户信息；不缓存时每次都重新查询 */
    public void setIsCacheUserInfo(boolean isCacheUserInfo) {
        mIsCacheUserInfo = isCacheUserInfo;
    }

    /**
     * 取用户信息：缓存中有则返回；否则返回 null，并在后台查询，取到后发出 UserInfo 事件。
     */
    public UserInfo getUserInfo(final String userId) {
        if (TextUtils.isEmpty(userId))
            return null;
        UserInfo userInfo = mIsCacheUserInfo ? mUserInfoCache.get(userId) : null;
        if (userInfo != null)
            return userInfo;
        synchronized (mRequesting) {
            if (!mRequesting.add("u:" + userId))
                return null;
        }
        RongContext.getInstance().executorBackground(new Runnable() {
            @Override
            public void run() {
                UserInfo info = null;
                try {
                    info = ActivityUtil.setUserInfo(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (mRequesting) {
                    mRequesting.remove("u:" + userId);
                }
                if (info != null)
                    setUserInfo(info);
            }
        });
        return null;
    }

    /** 只取缓存中的用户信息 */
    public UserInfo getUserInfoByCache(String userId) {
        return mUserInfoCache.get(userId);
    }

    /** 放入缓存并通知界面刷新 */
    public void setUserInfo(UserInfo userInfo) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId()))
            return;
        mUserInfoCache.put(userInfo.getUserId(), userInfo);
        RongContext.getInstance().getEventBus().post(userInfo);
    }

    /** 只放入缓存 */
    public void putUserInfoInCache(UserInfo userInfo) {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId()))
            mUserInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void clearUserInfoCache() {
        synchronized (mUserInfoCache.map) {
            mUserInfoCache.map.clear();
        }
    }

    /**
     * 取讨论组信息：缓存中有则返回；否则返回 null，并向服务器查询，取到后发出 Discussion 事件。
     */
    public Discussion getDiscussionInfo(final String discussionId) {
        if (TextUtils.isEmpty(discussionId))
            return null;
        Discussion discussion = mDiscussionCache.get(discussionId);
        if (discussion != null)
            return discussion;
        synchronized (mRequesting) {
            if (!mRequesting.add("d:" + discussionId))
                return null;
        }
        RongIM.getInstance().getDiscussion(discussionId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion result) {
                synchronized (mRequesting) {
                    mRequesting.remove("d:" + discussionId);
                }
                if (result != null) {
                    mDiscussionCache.put(discussionId, result);
                    RongContext.getInstance().getEventBus().post(result);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                synchronized (mRequesting) {
                    mRequesting.remove("d:" + discussionId);
                }
            }
        });
        return null;
    }

    public Uri getDiscussionIconUri(String discussionId) {
        return mDiscussionIconCache.get(discussionId);
    }

    public void updateDiscussionIconCache(String discussionId, Uri iconUri) {
        mDiscussionIconCache.put(discussionId, iconUri);
    }

    /**
     * 更新讨论组头像；notify 为 true 时通知会话列表刷新该会话。
     */
    public void updateDicussionIcon(String discussionId, Uri iconUri, boolean notify) {
        mDiscussionIconCache.put(discussionId, iconUri);
        if (notify)
            RongContext.getInstance().getEventBus().post(new Event.refreshConversationUnreadEvent(discussionId, Conversation.ConversationType.DISCUSSION));
    }
}
